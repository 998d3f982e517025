/*
 * Coroutine body that saves the drawable of the ImageSharer's image view as image.png in the
 * activity's cache directory and returns that File. invoke builds a fresh instance through create
 * and runs invokeSuspend at once, so the work happens without a suspension point. Any failure,
 * whether opening the file, converting the drawable or closing the stream, is logged through Log2
 * and yields null instead of a File, so callers must handle a null result.
 */
package com.ellara.skalaview.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;

import com.ellara.skalaview.util.Log2;

import kotlinx.coroutines.CoroutineScope;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.ellara.skalaview.ui.ShareDialog$saveImageToFile$2", f = "ShareDialog.kt", l = {}, m = "invokeSuspend")
final class ImageCaptureCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // Supplies the activity, the image view and the bitmap conversion used while writing.
    final ImageSharer share;

    @Override
    public Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        return ((ImageCaptureCoroutine)create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failed result, before any file work starts.
        kotlin.ResultKt.throwOnFailure(result);
        try {
            // The name is fixed, so each capture overwrites the previous file.
            File file = new File(ImageSharer.getActivity(share).getCacheDir(), "image.png");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                FileOutputStream resource;
                resource = stream;
                Drawable drawable = ImageSharer.getImageView(share).getDrawable();
                Intrinsics.checkNotNullExpressionValue(drawable, "drawable");
                Bitmap bitmap = ImageSharer.drawableToBitmap(share, drawable);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                // PNG is lossless, so Bitmap.compress ignores this quality value.
                int quality = 100;
                FileOutputStream outputStream = resource;
                bitmap.compress(format, quality, outputStream);
                try {
                    // The stream is closed before the File is returned, so no file handle stays
                    // open on success.
                    kotlin.io.CloseableKt.closeFinally(stream, null);
                    return file;
                } catch (Throwable e) {
                    Log2.logError(e);
                    return null;
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable e1) {
                    try {
                        // Closes the stream with the original error as the cause, so a failure
                        // while closing is added to that error as suppressed instead of replacing
                        // it.
                        kotlin.io.CloseableKt.closeFinally(stream, e);
                        throw e1;
                    } catch (Throwable e2) {
                        Log2.logError(e2);
                        return null;
                    }
                }
            }
        } catch (Throwable e) {
            Log2.logError(e);
            return null;
        }
    }

    ImageCaptureCoroutine(ImageSharer share, Continuation completion) {
        // Arity 2 matches the scope and continuation that invoke receives.
        super(2, completion);
        this.share = share;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ImageCaptureCoroutine(share, completion);
    }
}

package com.ellara.skalaview.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import e.g;
import e.i.e_2;
import e.i.o.a.h;
import e.k.a.c_2;
import e.k.b.d_2;

import java.io.File;
import java.io.FileOutputStream;

import com.ellara.skalaview.util.Log2;

import kotlinx.coroutines.x;

/**
 * Writes the shown drawable to image.png in the cache directory and returns that File, or null on
 * any failure.
 */
@e.i.o.a.e_2(c = "com.ellara.skalaview.ui.ShareDialog$saveImageToFile$2", f = "ShareDialog.kt", l = {}, m = "invokeSuspend")
final class ImageCaptureCoroutine extends h implements c_2 {
    final ImageSharer share;

    @Override
    public Object b(Object scope, Object completion) {
        x coroutineScope = (x) scope;
        e_2 continuation = (e_2) completion;
        return ((ImageCaptureCoroutine)d(coroutineScope, continuation)).i(g.a);
    }

    @Override
    public final Object i(Object result) {
        androidx.core.app.h.C(result);
        try {
            // The same file name is reused, so each run overwrites the previous image.
            File file = new File(ImageSharer.getActivity(share).getCacheDir(), "image.png");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                FileOutputStream resource;
                resource = stream;
                Drawable drawable = ImageSharer.getImageView(share).getDrawable();
                d_2.c(drawable, "drawable");
                Bitmap bitmap = ImageSharer.drawableToBitmap(share, drawable);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                // PNG is lossless, so this quality value has no effect on the output.
                int quality = 100;
                FileOutputStream outputStream = resource;
                bitmap.compress(format, quality, outputStream);
                try {
                    androidx.core.app.h.i(stream, null);
                    return file;
                } catch (Throwable e) {
                    // Every failure, whether in writing or in closing, is logged and becomes a
                    // null result instead of propagating.
                    Log2.logError(e);
                    return null;
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable e1) {
                    try {
                        androidx.core.app.h.i(stream, e);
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

    ImageCaptureCoroutine(ImageSharer share, e_2 completion) {
        super(2, completion);
        this.share = share;
    }

    // Builds a fresh instance for each run; value is not used.
    @Override
    public final e_2 d(Object value, e_2 completion) {
        return new ImageCaptureCoroutine(share, completion);
    }
}

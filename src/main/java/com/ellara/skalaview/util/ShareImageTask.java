/*
 * Gets a content URI for a file through the app's FileProvider, as a coroutine body. invoke and
 * create each build a fresh task for a given continuation, and invokeSuspend does the work. It
 * asks the provider, whose authority is the package name plus ".fileprovider", for the file's URI;
 * if the provider rejects the file, it copies the file into the cache directory and asks for the
 * copy's URI instead. It returns null if the copy fails with an IOException.
 */
package com.ellara.skalaview.util;

import android.content.Context;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlinx.coroutines.CoroutineScope;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.ellara.skalaview.util.OpenFileTask$getUriForFile$2", f = "OpenFileTask.kt", l = {}, m = "invokeSuspend")
final class ShareImageTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    final Context context;
    final File file;

    ShareImageTask(Context context, File file, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.context = context;
        this.file = file;
    }


    @Override
    public Object invoke(Object obj, Object obj2) {
        CoroutineScope receiver = (CoroutineScope) obj;
        kotlin.coroutines.Continuation completion = (kotlin.coroutines.Continuation) obj2;
        return new ShareImageTask(context, file, completion).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new ShareImageTask(context, file, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows the failure if the value passed in is a failed Result.
        kotlin.ResultKt.throwOnFailure(obj);
        String str = kotlin.jvm.internal.Intrinsics.stringPlus(context.getApplicationContext().getPackageName(), ".fileprovider");
        try {
            return FileProvider.getUriForFile(context, str, file);
        } catch (IllegalArgumentException notCovered) {
            // The provider cannot serve this file, so share a copy placed in the cache directory
            File cachedCopy = new File(context.getCacheDir(), file.getName());
            try {
                InputStream input = new FileInputStream(file);
                Throwable inputFailure = null;
                try {
                    OutputStream output = new FileOutputStream(cachedCopy);
                    Throwable outputFailure = null;
                    try {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at end of file.
                        for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                            output.write(buffer, 0, read);
                        }
                    } catch (Throwable t) {
                        outputFailure = t;
                        throw t;
                    } finally {
                        // closeFinally closes the stream and, when the copy already failed,
                        // attaches any close error to that failure instead of replacing it.
                        kotlin.io.CloseableKt.closeFinally(output, outputFailure);
                    }
                } catch (Throwable t) {
                    inputFailure = t;
                    throw t;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(input, inputFailure);
                }
                return FileProvider.getUriForFile(context, str, cachedCopy);
            } catch (IOException e2) {
                Log2.logException(e2);
                return null;
            }
        }
    }
}

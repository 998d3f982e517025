/*
 * Carries a resumption of ImageShare.shareImage: invokeSuspend stores the value it was resumed
 * with in result, sets the top bit of label and calls shareImage again with null arguments and
 * this object.
 */
package com.ellara.skalaview.util;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.ellara.skalaview.util.OpenFileTask", f = "OpenFileTask.kt", l = 19, m = "openFileUsingChooser")
final class ShareImageContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    Object savedLocal1;

    Object savedLocal2;

    Object savedLocal3;

    Object savedLocal4;

    Object result;

    int label;

    final ImageShare owner;

    ShareImageContinuation(ImageShare owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.shareImage(null, null, null, null, this);
    }
}

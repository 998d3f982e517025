/*
 * Continuation that carries shareImage's state between suspensions. The result field stores the
 * resumed value. The top bit set in state tells shareImage that it is being resumed with this
 * continuation rather than called fresh.
 */
package com.ellara.skalaview.popup;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.ellara.skalaview.ui.ShareDialog", f = "ShareDialog.kt", l = {19, 20}, m = "show")
final class ImageShareContinuation extends ContinuationImpl {

    Object first;
    Object result;
    int state;
    final ImageSharer share;

    ImageShareContinuation(ImageSharer share, Continuation completion) {
        super(completion);
        this.share = share;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        state |= Integer.MIN_VALUE;
        return share.shareImage(this);
    }
}

package com.ellara.skalaview.popup;

import e.i.e_2;
import e.i.o.a.c_2;

@e.i.o.a.e_2(c = "com.ellara.skalaview.ui.ShareDialog", f = "ShareDialog.kt", l = {19, 20}, m = "show")
final class ImageShareContinuation extends c_2 {

    Object first;
    Object result;
    int state;
    final ImageSharer share;

    ImageShareContinuation(ImageSharer share, e_2 completion) {
        super(completion);
        this.share = share;
    }

    @Override
    public final Object i(Object value) {
        result = value;
        // Keeps the low bits of state and sets the top bit, so 1 becomes 0x80000001, then calls
        // shareImage again with this object.
        state |= Integer.MIN_VALUE;
        return share.shareImage(this);
    }
}

package com.ellara.skalaview.util;

/**
 * Keeps the locals and the resume point of openFileUsingChooser across a suspension.
 */
@e.i.o.a.e_2(c = "com.ellara.skalaview.util.OpenFileTask", f = "OpenFileTask.kt", l = 19, m = "openFileUsingChooser")
final class ShareImageContinuation extends e.i.o.a.c_2 {
    Object savedLocal1;

    Object savedLocal2;

    Object savedLocal3;

    Object savedLocal4;

    Object result;

    int label;

    final OpenFileTask owner;

    ShareImageContinuation(OpenFileTask owner, e.i.e_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // The sign bit of label lets openFileUsingChooser tell a resumption apart from a fresh
        // call.
        this.label |= Integer.MIN_VALUE;
        return owner.openFileUsingChooser(null, null, null, null, this);
    }
}

/*
 * Animator listener that sets its view to GONE when the animation ends, so the view leaves the
 * layout once it finishes; the adapter's empty defaults handle other events.
 */
package com.ellara.skalaview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {
    final View view;

    HideOnAnimationEndListener(View view) {
        super();
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        view.setVisibility(View.GONE);
    }
}

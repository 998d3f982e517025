package com.ellara.skalaview.util

import android.view.View

/** Consumes long clicks on the toolbar buttons, so they do nothing. */
object LongClickBlocker : View.OnLongClickListener {
    /**
     * Returning true marks the long click handled, so no click follows.
     */
    override fun onLongClick(v: View): Boolean = true
}

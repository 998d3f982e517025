/*
 * Shows a dialog placed next to an anchor view, with an arrow pointing at the anchor. Subclasses
 * call inflateLayout first to put their layout into the shared popup frame, then showAnchoredTo,
 * which returns without showing anything if that binding is missing. The dialog is as wide as the
 * screen, capped at 360 dp on wider screens. Its horizontal offset and the arrow margin come from
 * the anchor's screen position. Placement below the anchor is set at once; placement above is left
 * to a global layout listener, with the window made invisible first.
 */
package com.ellara.skalaview.popup

import android.app.Activity
import android.app.Dialog
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.ellara.skalaview.R
import com.ellara.skalaview.databinding.PopupBinding
import com.ellara.skalaview.util.DeviceUtils

open class BasePopup(protected val activity: Activity) {

    /**
     * Stays null until showAnchoredTo builds the dialog, so dismiss does nothing before the popup
     * has been shown.
     */
    protected var dialog: Dialog? = null
        private set
    private var binding: PopupBinding? = null

    fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * LayoutInflater.inflate with a parent attaches the child and returns the parent, so the view
     * returned here is binding.content; callers' findViewById still reaches the inflated children
     * through it.
     */
    protected fun inflateLayout(layoutId: Int): View {
        val layoutInflater = activity.layoutInflater
        val binding = PopupBinding.inflate(layoutInflater)
        this.binding = binding
        return layoutInflater.inflate(layoutId, binding.content)
    }

    protected fun showAnchoredTo(anchor: View) {
        val binding = this.binding ?: return
        val layout = binding.root
        val dialog = Dialog(activity, R.style.SkalaAlertDialog)
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        this.dialog = dialog

        val window = dialog.window ?: return
        val targetCoords = IntArray(2)
        val frame = Rect()
        anchor.getLocationOnScreen(targetCoords)
        anchor.getWindowVisibleDisplayFrame(frame)

        val currentX = targetCoords[0]
        val currentY = targetCoords[1]
        val anchorWidth = anchor.width
        val anchorHeight = anchor.height
        val density = activity.resources.displayMetrics.density
        // For example, at density 2 and 1080 px wide the screen is 540 dp, which is over 360, so
        // dialogWidth becomes 720 px.
        val maxWidth = (360 * density).toInt()
        val arrowWidth = (64 * density).toInt()
        var dialogWidth: Int = activity.resources.displayMetrics.widthPixels
        val screenWidthDp = (dialogWidth / density).toInt()

        if (screenWidthDp > 360) {
            dialogWidth = maxWidth
        }

        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.TOP or Gravity.LEFT
        if (dialogWidth < activity.resources.displayMetrics.widthPixels) {
            // This right-aligns the dialog just past the arrow centred on the anchor. With
            // currentX 900, anchorWidth 100, arrowWidth 128 and dialogWidth 720, endSide is 900 +
            // 50 + 64 - 720 = 294. A negative result is clamped to the left edge.
            val endSide = (currentX + anchorWidth / 2f + arrowWidth / 2f - dialogWidth).toInt()
            layoutParams.x = if (endSide < 0) 0 else endSide
        } else {
            layoutParams.x = 0
        }
        window.attributes = layoutParams
        // The popup opens below the anchor when the anchor sits in the upper half of the frame
        val showBelow = currentY < frame.bottom / 2
        // The 12 dp shift pulls the popup toward the anchor so the arrow overlaps it.
        val arrowAdjust = (12 * density).toInt()
        // A single listener built around this dialog is shared by both arrows.
        val clickListener = DismissClickListener(dialog)
        val popupoverArrowUp = binding.popupoverArrowUp
        val popupoverArrowDown = binding.popupoverArrowDown
        popupoverArrowUp.setOnClickListener(clickListener)
        popupoverArrowDown.setOnClickListener(clickListener)

        val popupoverArrowAnchor: View
        if (showBelow) {
            popupoverArrowUp.visibility = View.VISIBLE
            popupoverArrowDown.visibility = View.GONE
            popupoverArrowAnchor = popupoverArrowUp
        } else {
            popupoverArrowUp.visibility = View.GONE
            popupoverArrowDown.visibility = View.VISIBLE
            popupoverArrowAnchor = popupoverArrowDown
        }
        val arrowParams: RelativeLayout.LayoutParams = popupoverArrowAnchor.layoutParams as RelativeLayout.LayoutParams
        val centerX = (currentX + anchorWidth / 2).toFloat()
        // The margin is capped so the arrow stays inside a narrowed dialog. With centerX 950 and
        // arrowWidth 128 the margin is 886, which is capped to 720 - 128 = 592.
        var arrowLeftMargin = (centerX - arrowWidth / 2f).toInt()
        if (dialogWidth < activity.resources.displayMetrics.widthPixels) {
            val maxLeftMargin = dialogWidth - arrowWidth
            if (arrowLeftMargin > maxLeftMargin)
                arrowLeftMargin = maxLeftMargin
        }
        arrowParams.leftMargin = arrowLeftMargin
        val statusBar: Int = DeviceUtils.statusBarHeight(activity)
        if (showBelow) {
            // The status bar height is subtracted because the window y is offset from below it.
            // With currentY 200, anchorHeight 100, statusBar 48 and density 2, y = 200 + 100 - 48
            // - 24 + 4 = 232.
            layoutParams.y = currentY + anchorHeight - statusBar - arrowAdjust + (2 * density).toInt()
            layout.viewTreeObserver.addOnGlobalLayoutListener(HeightCapListener(this, layout))
        } else {
            val viewTreeObserver = layout.viewTreeObserver
            // The window stays invisible while its final position above the anchor still depends
            // on the popup's measured height.
            window.decorView.visibility = View.INVISIBLE
            viewTreeObserver.addOnGlobalLayoutListener(WindowPositionListener(layoutParams, currentY, layout, statusBar, arrowAdjust, window))
        }
        // The width is fixed here and the height wraps the content, so the popup's height is known
        // only after layout.
        window.setLayout(dialogWidth,WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }
}

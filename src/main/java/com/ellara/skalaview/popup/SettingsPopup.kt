/*
 * Shows a settings popup with a tips row, a social link row, an author line carrying the app's
 * version name, and a font licence notice. Clicks on the two link rows come back to onClick, which
 * opens the matching web page. The listed text views are given the typeface from FontLoader.
 */
package com.ellara.skalaview.popup

import android.app.Activity
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.ellara.skalaview.R
import com.ellara.skalaview.PreferencesKt.getVersionName
import com.ellara.skalaview.util.DeviceUtils
import com.ellara.skalaview.util.FontLoader

class SettingsPopup(activity: Activity) : BasePopup(activity), View.OnClickListener {
    fun show(anchorView: View) {
        val layout = inflateLayout(R.layout.dialog_settings)

        layout.findViewById<View>(R.id.tips).setOnClickListener(this)
        layout.findViewById<View>(R.id.bjano_twitter).setOnClickListener(this)

        val licence = layout.findViewById<TextView>(R.id.licence)
        licence.setText(Html.fromHtml("Lato &copy; <a href=\"http://scripts.sil.org/OFL\">LatoFonts.com</a>"))
        // LinkMovementMethod makes the anchor in the HTML respond to taps; without it the link
        // text is drawn but does nothing.
        licence.setMovementMethod(LinkMovementMethod.getInstance())
        // The hex literal is a Long because it exceeds Int range, so toInt is needed to pass it as
        // an opaque grey ARGB colour.
        licence.setLinkTextColor(0xFF808080.toInt())

        val buildName: String = "Skala View " + getVersionName(activity) + " by Example Studio"
        layout.findViewById<TextView>(R.id.author).setText(buildName)

        // These ids are the text views that take the loaded typeface; the click targets set up
        // above are separate views.
        val ids: IntArray = intArrayOf(R.id.tips_text, R.id.ellara_twitter_text, R.id.author, R.id.licence)
        val context = layout.getContext()
        val typeface = FontLoader.load(context)
        for (id in ids) {
            layout.findViewById<TextView>(id).typeface = typeface
        }

        showAnchoredTo(anchorView)
    }

    override fun onClick(v: View) {
        // Clicks from views other than the two link rows do nothing.
        when (v.getId()) {
            R.id.bjano_twitter ->
                DeviceUtils.openUrl("http://www.twitter.com/examplestudio", activity)
            R.id.tips ->
                DeviceUtils.openUrl("http://examplestudio.example/help/skalapreview/gettingstarted/", activity)
        }
    }
}

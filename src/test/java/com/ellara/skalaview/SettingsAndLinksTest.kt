/*
 * Opens the settings popup and the welcome screen of a freshly launched MainWindow and checks that
 * each link button starts a VIEW intent with the expected address. Robolectric queues started
 * activities, so opened has to be called once after each click, which takes that click's intent
 * off the queue in order.
 */
package com.ellara.skalaview

import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings popup and the links of the welcome screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsAndLinksTest {
    private fun opened(window: MainWindow): String {
        // Consumes the next started activity; it fails when the click started nothing or started
        // something other than a view intent.
        val intent = shadowOf(window).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    @Test
    fun settingsShowTheVersionAndLicenceAndOpenTheirPages() {
        val window = AppHost.launch().get()
        window.findViewById<View>(R.id.settings_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Skala View 1.0 by Example Studio", dialog.findViewById<TextView>(R.id.author).text.toString())
        val licence = dialog.findViewById<TextView>(R.id.licence).text as Spanned
        assertEquals("Lato © LatoFonts.com", licence.toString())
        // The licence text carries exactly one link span; single() fails if there are none or
        // several.
        assertEquals("http://scripts.sil.org/OFL", licence.getSpans(0, licence.length, URLSpan::class.java).single().url)

        dialog.findViewById<View>(R.id.tips).performClick()
        assertEquals("http://examplestudio.example/help/skalapreview/gettingstarted/", opened(window))
        dialog.findViewById<View>(R.id.bjano_twitter).performClick()
        assertEquals("http://www.twitter.com/examplestudio", opened(window))

        val welcome = window.findViewById<View>(R.id.welcome_container)
        welcome.findViewById<View>(R.id.help_button).performClick()
        assertEquals("http://vendor.example/help/preview/gettingstarted/", opened(window))
        welcome.findViewById<View>(R.id.site_link_button).performClick()
        assertEquals("http://vendor.example/mac/viewer/", opened(window))
    }
}

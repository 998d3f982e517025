/*
 * Checks MainWindow's first screen: with no image shown, the welcome screen and the top toolbar
 * are visible, the bottom toolbar is hidden, and the two bar buttons take their icons from the bar
 * modes stored before launch.
 */
package com.ellara.skalaview

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainWindowStartTest {
    @Test
    fun startShowsWelcomeAndRestoresBarModes() {
        val context = RuntimeEnvironment.getApplication()
        // The modes are stored before launch, so the window has to read them on start; status mode
        // 1 maps to the transparent icon and navigation mode 2 to the none icon.
        PreferencesKt.setStatusBarStatus(1, context)
        PreferencesKt.setNavigationBarStatus(2, context)

        val window = AppHost.launch().get()

        val welcome = window.findViewById<View>(R.id.welcome_container)
        assertEquals(View.VISIBLE, welcome.visibility)
        val message = welcome.findViewById<TextView>(R.id.message_text).text.toString()
        // The message is passed as the failure text, so a mismatch shows what was actually
        // displayed.
        assertTrue(message, message.startsWith("To connect, open Skala"))
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(View.GONE, window.findViewById<View>(R.id.bottom_tool_bar).visibility)
        assertEquals(R.drawable.icon_statusbar_transparent, iconOf(window, R.id.status_bar_button))
        assertEquals(R.drawable.icon_systembar_none, iconOf(window, R.id.navigation_bar_button))
    }

    private fun iconOf(window: MainWindow, id: Int) =
        shadowOf(window.findViewById<ImageButton>(id).drawable).createdFromResId
}

package com.ellara.skalaview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.ellara.skalaview.PreferencesKt.getLastComputerName
import com.ellara.skalaview.PreferencesKt.getLastComputerUuid
import com.ellara.skalaview.PreferencesKt.getNavigationBarStatus
import com.ellara.skalaview.PreferencesKt.getStatusBarStatus
import com.ellara.skalaview.PreferencesKt.setLastComputerName
import com.ellara.skalaview.PreferencesKt.setLastComputerUuid
import com.ellara.skalaview.PreferencesKt.setNavigationBarStatus
import com.ellara.skalaview.PreferencesKt.setStatusBarStatus
import com.ellara.skalaview.databinding.MainLayoutBinding
import com.ellara.skalaview.databinding.WelcomeBinding
import com.ellara.skalaview.discovery.Computer
import com.ellara.skalaview.discovery.ComputerDiscovery
import com.ellara.skalaview.model.ColorFilter
import com.ellara.skalaview.popup.ComputersPopup
import com.ellara.skalaview.popup.FilterPopup
import com.ellara.skalaview.popup.InfoDialog
import com.ellara.skalaview.popup.MessageBox
import com.ellara.skalaview.popup.SettingsPopup
import com.ellara.skalaview.util.DeviceUtils
import com.ellara.skalaview.util.FontLoader
import com.ellara.skalaview.util.LongClickBlocker
import com.ellara.skalaview.util.Log2
import com.ellara.skalaview.util.TouchImageView
import com.ellara.skalaview.util.ZoomListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/*
* Main Android Activity
 */

class MainWindow : Activity(), ZoomListener, View.OnTouchListener, View.OnClickListener {

    private lateinit var binding: MainLayoutBinding
    private var welcomeBinding: WelcomeBinding? = null
    private var colorFilter: ColorFilter? = null

    private var fitScale: Float = NONE.toFloat()
    private var savedZoom: Float = NONE.toFloat()
    private var lastZoom: Float = NONE.toFloat()
    private var statusBarMode: Int = 2
    private var navigationBarMode: Int = 0
    private var savedCenter: PointF? = null
    private var systemUiFlags: Int = 0
    private var imageHeight: Int = 0
    private var imageWidth: Int = 0
    private var fitToScreenOn: Boolean = false
    private var toolbarsHidden: Boolean = false
    private var showAnimator: AnimatorSet? = null
    private var hideAnimator: AnimatorSet? = null

    private var filterPopup: FilterPopup? = null
    private var settingsPopup: SettingsPopup? = null
    private var computerMenu: ComputersPopup? = null

    private var computerId: String? = null
    private var computerName: String? = null
    private var client: ComputerDiscovery? = null

    private var imageView: TouchImageView? = null      // the image shown in the image area

    private var messageBox: MessageBox? = null
    private var versionWarningShown = false

    companion object {
        const val NONE = 0

        // Called from the Java listeners and runnables of this package.
        @JvmStatic fun onFilterChanged(window: MainWindow, colorFilter: ColorFilter) = window.onFilterChanged(colorFilter)
        @JvmStatic fun refreshFilter(window: MainWindow, repaint: Boolean) = window.applyColorFilter(repaint)
        @JvmStatic fun onClearImage(window: MainWindow) = window.onClearImage()
        @JvmStatic fun onComputerConnected(window: MainWindow, computer: Computer) = window.onComputerConnected(computer)
        @JvmStatic fun onWelcomeChanged(window: MainWindow) = window.onWelcomeChanged()
        @JvmStatic fun onConnectionChanged(window: MainWindow) = window.onConnectionChanged()
        @JvmStatic fun onBitmapLoaded(window: MainWindow, bitmap: Bitmap) = window.onBitmapLoaded(bitmap)
        @JvmStatic fun onComputerAdded(window: MainWindow, computer: Computer) = window.onComputerAdded(computer)
        @JvmStatic fun onComputerRemoved(window: MainWindow, computer: Computer) = window.onComputerRemoved(computer)
        @JvmStatic fun showUnsupportedVersionDialog(window: MainWindow) = window.showUnsupportedVersionDialog()
    }

    /* Dismiss any popups as the configuration has changed */

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismissPopups()

        // relayout after a short delay
        binding.imageHolder.postDelayed({ relayoutAfterConfigChange() }, 50)
    }

    /* Set up the views, listeners and window flags */

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // bind all the view IDs
        binding = MainLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // set window flags and keep the screen on
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // FULLSCREEN is set and then cleared, so only keep-screen-on remains. System bar hiding is
        // driven later through systemUiVisibility.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility -> onSystemUiVisibilityChanged(visibility) }

        // long click handling for the toolbar buttons
        binding.settingsButton.setOnLongClickListener(LongClickBlocker)
        binding.openButton.setOnLongClickListener(LongClickBlocker)
        binding.fitToScreenButton.setOnLongClickListener(LongClickBlocker)
        binding.openPhotosButton.setOnLongClickListener(LongClickBlocker)
        binding.shareButton.setOnLongClickListener(LongClickBlocker)
        binding.filterButton.setOnLongClickListener(LongClickBlocker)
        binding.statusBarButton.setOnLongClickListener(LongClickBlocker)
        binding.navigationBarButton.setOnLongClickListener(LongClickBlocker)

        // toolbar and navigation bar background colours
        binding.toolbar.setBackgroundColor(0xff1c1c1c.toInt())
        binding.navigationBarBackground.setBackgroundColor(0xff292929.toInt())

        // set typefaces
        val typeface = FontLoader.load(this)
        binding.messageText.typeface = typeface

        computerMenu = ComputersPopup(this, computers, ComputerEventListener(this))

        // set click listeners
        binding.openButton.setOnClickListener(this)
        binding.shareButton.setOnClickListener(this)
        binding.filterButton.setOnClickListener(this)
        binding.fitToScreenButton.setOnClickListener(this)
        binding.openPhotosButton.setOnClickListener(this)
        binding.settingsButton.setOnClickListener(this)
        binding.statusBarButton.setOnClickListener(this)
        binding.navigationBarButton.setOnClickListener(this)

        computerId = getLastComputerUuid(this)
        computerName = getLastComputerName(this)

        messageBox = MessageBox(binding.messageBox)

        // create and add the welcome screen view
        val welcome = WelcomeBinding.inflate(layoutInflater)
        welcomeBinding = welcome
        val wtypeface = FontLoader.load(this)
        welcome.headingText.typeface = wtypeface
        welcome.subheadingText.typeface = wtypeface
        welcome.messageText.typeface = wtypeface
        welcome.helpButton.setOnClickListener(HelpLinkClickListener(this))
        welcome.siteLinkButton.setOnClickListener(SiteLinkClickListener(this))
        binding.welcomeContainer.removeAllViews()
        binding.welcomeContainer.addView(
            welcome.root,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        updateWelcome()

        showWelcome()

        // configure toolbar layout for translucent status bar mode
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val height = DeviceUtils.statusBarHeight(this)
        binding.statusBarBackground.layoutParams.height = height
        binding.statusBarBackground.setBackgroundColor(0xff000000.toInt())
        statusBarMode = getStatusBarStatus(this)
        updateStatusIcon()

        // configure toolbar layout for translucent navigation bar mode
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        binding.navigationBarBackground.setBackgroundColor(0xff000000.toInt())
        // The bar background is sized before the saved modes are applied, and the margins are set
        // last because they depend on both modes.
        updateNavigationBarVisibility()
        navigationBarMode = getNavigationBarStatus(this)
        updateNavigationIcon()
        updateImageMargins()
    }

    /* Listened for touch and scroll events */

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // make sure the image has been set and check that fit to screen is not on
        val imageView = imageView
        if (fitToScreenOn || imageView == null) {
            return false
        }

        // if the zoom level is not nice, we will animate to the nearest level once the
        // gesture has finished
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val curZoom = imageView.currentZoom()
                val rounded = roundZoomScale()
                if (curZoom != rounded) {
                    val p = imageView.currentCenter()
                    imageView.setZoomAndScaleType(rounded, p.x, p.y, ImageView.ScaleType.CENTER)
                }
                messageBox?.scheduleHide()
            }
        }
        return false
    }

    /* Connect to Computers as they become visible */

    private fun onComputerAdded(computer: Computer) {
        // Duplicates are skipped, so discovery can report the same computer more than once.
        if (!computers.contains(computer)) {
            computers.add(computer)
        }

        // restore connection
        if (client?.isConnecting == false) {
            if (computerId != null) {
                if (computer.uuid == computerId) {
                    startConnectingAnimation()
                    client?.connectTo(computer)
                }
            }
        }
        computerMenu?.updateEmptyLabel()
    }

    /* A computer went away, so update the list and show the welcome message if no image is shown */

    private fun onComputerRemoved(computer: Computer) {
        computers.remove(computer)
        updateComputerIcon()
        computerMenu?.updateEmptyLabel()
        // no image on screen, so show the welcome screen
        if (imageView?.drawable == null) {
            // The welcome screen returns only with no image on screen, and only when there is no
            // connection or the connected computer is the one that left.
            if (!isConnected() || (computerId != null && computer.uuid == computerId)) {
                showWelcome()
            }
        }
    }

    /* A computer was chosen, so connect to it and remember it */

    private fun onComputerConnected(computer: Computer) {
        // The uuid and name are saved so onComputerAdded can reconnect to this computer on the
        // next discovery.
        startConnectingAnimation()
        computerId = computer.uuid
        computerName = computer.name
        computerMenu?.filter(computerId)
        client?.connectTo(computer)

        setLastComputerUuid(computer.uuid, this)
        setLastComputerName(computer.name, this)
    }

    /* Show an image received from Skala */

    private fun onBitmapLoaded(bitmap: Bitmap) {
        setImage(bitmap)
    }

    /* Clear the current image */

    private fun onClearImage() {
        clearImage()
    }

    /* Remember the chosen color filter */

    private fun onFilterChanged(colorFilter: ColorFilter) {
        this.colorFilter = colorFilter
    }

    /* Show an error if the version of Skala is not compatible */

    private fun showUnsupportedVersionDialog() {
        // The warning is shown at most once per activity instance.
        if (!versionWarningShown) {
            versionWarningShown = true
            val builder = AlertDialog.Builder(this)
            builder.setIcon(R.drawable.ic_dialog_alert_holo_dark)
            builder.setTitle("Unsupported Version")
            builder.setMessage("Please upgrade to the latest version of Skala Preview")
            builder.setPositiveButton("Thanks", null)
            builder.show()
        }
    }

    /* Refresh the computer icon, according to connection state */

    private fun onConnectionChanged() {
        updateComputerIcon()
    }

    /* Update the welcome screen based on connection state */

    private fun onWelcomeChanged() {
        updateWelcome()
    }

    /* Resume, start watching for computers */

    override fun onResume() {
        super.onResume()

        // Discovery runs on its own thread and is created only when none exists. onPause shuts it
        // down and nulls it, so each resume starts a new one.
        if (client == null) {
            val discovery = ComputerDiscovery(applicationContext)
            val listener = SkalaEventListener(this)
            discovery.listener = listener
            client = discovery
            val thread = Thread(discovery)
            thread.start()
        }
    }

    /* Pause, stop watching for computers, dismiss any menus */

    override fun onPause() {
        super.onPause()
        client?.shutdown()
        client = null
        dismissPopups()
    }

    /* Respond to menu clicks */

    override fun onClick(view: View) {
        when (view.id) {
            R.id.open_button -> {
                // grab a snapshot of the discovered computer list
                val client = client ?: return
                computers.clear()
                computers.addAll(client.computerList)
                computerMenu?.filter(computerId)
                computerMenu?.show(binding.openButton)
            }
            R.id.share_button -> {
                val imageView = imageView ?: return
                // share the current image with other apps
                GlobalScope.launch(Dispatchers.Main) {
                    ShareClickedCoroutine(imageView, this@MainWindow).run()
                }
            }
            R.id.filter_button -> {
                filterPopup = FilterPopup(this, colorFilter, ColourBlindCallback(this))
                filterPopup?.showAt(binding.filterButton)
            }
            R.id.fit_to_screen_button ->
                if (imageView != null) {
                    // Leaving fit mode returns to the zoom and centre saved on entry. With no
                    // saved centre it falls back to (0, 0).
                    if (fitToScreenOn) {
                        imageView?.setZoom(savedZoom, savedCenter?.x ?: 0f, savedCenter?.y ?: 0f)
                        onMatrixChanged()
                    } else {
                        savedZoom = imageView!!.currentZoom()
                        savedCenter = imageView!!.currentCenter()
                        fitToScreen()
                    }
                }
            R.id.open_photos_button -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                startActivityForResult(intent, 1)
            }
            R.id.settings_button -> {
                settingsPopup = SettingsPopup(this)
                settingsPopup?.show(binding.settingsButton)
            }
            R.id.status_bar_button -> {
                // Each tap cycles the mode 0 -> 1 -> 2 -> 0. Any other stored value is left
                // unchanged. The choice is saved, the margins follow it, and fit mode is
                // recomputed for the new free area.
                if (statusBarMode == 0) {
                    statusBarMode = 1
                } else if (statusBarMode == 1) {
                    statusBarMode = 2
                } else if (statusBarMode == 2) {
                    statusBarMode = 0
                }
                setStatusBarStatus(statusBarMode, this)
                updateStatusIcon()
                updateImageMargins()
                if (fitToScreenOn) {
                    fitToScreen()
                }

            }
            R.id.navigation_bar_button -> {
                // Uses the same 0 -> 1 -> 2 -> 0 cycle as the status bar button.
                if (navigationBarMode == 0) {
                    navigationBarMode = 1
                } else if (navigationBarMode == 1) {
                    navigationBarMode = 2
                } else if (navigationBarMode == 2) {
                    navigationBarMode = 0
                }
                setNavigationBarStatus(navigationBarMode, this)
                updateNavigationIcon()
                updateImageMargins()

                if (fitToScreenOn) {
                    fitToScreen()
                }
            }
        }
    }

    /* Choose an image from the photo gallery to display */

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Clearing first also forgets the saved computer and disconnects, so a picked photo is not
        // replaced by one sent from a computer. imageView is nulled so setImage starts the photo
        // at 1x instead of keeping the old zoom.
        if (resultCode == RESULT_OK && intent != null) {
            onClearImage()
            val uri = intent.data
            try {
                var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                imageView = null
                setImage(bitmap)
            } catch (e: Exception) {
                Log2.logException(e)
            }
        }
    }

    /* Zoom changed: turn off fit to screen if needed and show the zoom level */

    override fun onMatrixChanged() {
        val imageView = imageView ?: return
        val curZoom = imageView.currentZoom()

        // Any user zoom away from the fit scale leaves fit mode and restores the normal button
        // icon. While fit mode holds, no zoom message is shown.
        if (fitToScreenOn && imageView.currentZoom() != fitScale) {
            binding.fitToScreenButton.setImageResource(R.drawable.icon_fittoscreen)
            fitToScreenOn = false
        }

        if (fitToScreenOn) {
            return
        }

        val rounded = roundZoomScale()
        // Listener callbacks may come from outside the UI thread, so the text update is posted to
        // it.
        runOnUiThread { showZoomMessage(rounded, curZoom) }
    }

    /* Brief message indicating the current zoom level */

    private fun showZoomMessage(rounded: Float, curZoom: Float) {
        val zoomString = resources.getString(R.string.message_zoom)
        val formatted = String.format(zoomString, (rounded * 100).toInt())
        binding.messageText.text = formatted
        // The box pops up only while the toolbar is hidden, and only when the zoom actually
        // changed since the last message. This keeps repeated callbacks at the same zoom from
        // re-showing it.
        if (binding.toolbar.visibility != View.VISIBLE && lastZoom != curZoom) {
            // the toolbar is hidden, so show the zoom level in the message box
            messageBox?.showText(formatted)
        }
        lastZoom = curZoom
    }

    /* Show the intro dialog, and clear the image so that the welcome message is shown */

    fun showIntro() {
        InfoDialog(this).show()
        onClearImage()
    }

    /* Inflate the options menu */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /* dismiss all popups used by the activity (filter menu, settings menu, computer menu) */

    private fun dismissPopups() {
        filterPopup?.dismiss()
        settingsPopup?.dismiss()
        computerMenu?.dismiss()
    }

    /* relayout the activity after a delay */

    private fun relayoutAfterConfigChange() {
        updateNavigationBarVisibility()
        updateImageMargins()
        updateWelcome()
        if (fitToScreenOn)
            fitToScreen()
    }

    /* Fade in the toolbars and restore the system UI */

    private fun showToolbars() {
        // Cancels any hide in progress. A show that is already running is kept instead of
        // restarted, so repeated taps do not make the fade flicker.
        toolbarsHidden = false
        hideAnimator?.let {
            if (it.isRunning)
                it.cancel()
        }
        val showAnimator = showAnimator
        if (showAnimator == null || !showAnimator.isRunning) {
            val animSet = AnimatorSet()
            animSet.playTogether(
                createFadeAnimator(binding.bottomToolBar, true),
                createFadeAnimator(binding.navigationBarBackground, true),
                createFadeAnimator(binding.statusBarBackground, true),
                createFadeAnimator(binding.toolbar, true)
            )
            animSet.start()
            this.showAnimator = animSet
        }

        // Clearing all flags brings back the status bar and navigation bar hidden by
        // onImageClicked.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    /* System UI visibility changed, so show the toolbars when the navigation bar comes back */

    private fun onSystemUiVisibilityChanged(visibility: Int) {
        // XOR keeps only the flags that changed since the last callback. Toolbars are shown only
        // when the hide-navigation flag actually went from set to clear, for example after the
        // user swipes the bars back. Changes to other flags are ignored.
        val diff = systemUiFlags xor visibility // visibility change flags
        systemUiFlags = visibility
        val isFullscreen = (diff and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0

        if (isFullscreen) {
            if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
                Log2.info("onSystemUiVisibilityChange: enter full screen.")
            } else {
                showToolbars()
                Log2.info("onSystemUiVisibilityChange: exit full screen.")
            }
        }
    }

    /* Display a new image, keeping the zoom and position when the size is unchanged */

    private fun setImage(bitmap: Bitmap?) {
        // A null bitmap leaves the screen unchanged. The old zoom and centre carry over only when
        // the new bitmap has exactly the same width and height as the last one. Otherwise the new
        // view starts at 1x.
        if (bitmap != null) {
            // remember settings from previous image if present
            var prevZoom = 1f
            var prevCenter: PointF? = null
            if (imageView != null) {
                if (imageHeight == bitmap.height && imageWidth == bitmap.width) {
                    prevZoom = imageView!!.currentZoom()
                    prevCenter = imageView!!.currentCenter()
                }
            }

            // A fresh TouchImageView replaces the old one on every image, so listeners, zoom
            // limits and the filter are set up again here.
            imageView = null
            binding.imageHolder.removeAllViews()

            // create a new view to display the image at the current correct resolution
            val newImageView = TouchImageView(this)
            imageView = newImageView
            newImageView.setZoomListener(this)
            newImageView.setOnTouchListener(this)
            // The zoom range is 0.2 to 32. The 32 upper bound matches the cap used in
            // roundZoomScale.
            newImageView.setMinZoom(0.2f)
            newImageView.setMaxZoom(32f)

            // set the image to be displayed on the screen
            imageHeight = bitmap.height
            imageWidth = bitmap.width
            newImageView.scaleType = ImageView.ScaleType.CENTER
            newImageView.setImageBitmap(bitmap)

            if (prevCenter != null) {
                newImageView.setZoom(prevZoom, prevCenter.x, prevCenter.y)
            } else {
                newImageView.setZoom(1f)
            }

            // With filtering off, scaling uses nearest-neighbour sampling, so individual pixels
            // stay sharp when zoomed in.
            newImageView.drawable.setFilterBitmap(false)
            applyColorFilter(false)

            // make the image view fill the imageHolder
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            newImageView.layoutParams = lp
            binding.imageHolder.addView(newImageView)

            newImageView.setOnClickListener { onImageClicked(it) }

            // hide the welcome screen if it is still shown
            if (binding.welcomeContainer.visibility != View.GONE) {
                binding.welcomeContainer.visibility = View.GONE
                binding.bottomToolBar.visibility = View.VISIBLE
                binding.imageHolder.setBackgroundColor(Color.TRANSPARENT)
                val zoomString = resources.getString(R.string.message_zoom)
                val formatted = String.format(zoomString, (1.0 * 100).toInt())
                binding.messageText.text = formatted
            }

            binding.toolbar.visibility = View.VISIBLE
            invalidateOptionsMenu()

            // reset zoom level to fit screen as needed
            if (fitToScreenOn) {
                fitToScreen()
            }
        }
    }

    /* Clicked on the image, so hide or show the top and bottom bars */

    private fun onImageClicked(view: View) {
        // A tap toggles the bars. When showing, the current colour filter is re-applied to the
        // image view.
        if (toolbarsHidden) {
            showToolbars()
            applyColorFilter(false)
            return
        }

        // The toolbar is set GONE at once, and the fade then makes it visible again from alpha 1
        // to animate it out. Both running animators are cancelled first, so a show and a hide
        // never run together.
        toolbarsHidden = true
        binding.toolbar.visibility = View.GONE
        showAnimator?.let {
            if (it.isRunning)
                it.cancel()
        }
        hideAnimator?.let {
            if (it.isRunning)
                it.cancel()
        }
        val animSet = AnimatorSet()
        hideAnimator = animSet
        with(animSet.play(createFadeAnimator(binding.bottomToolBar, false))) {
            with(createFadeAnimator(binding.toolbar, false))
            // In modes 1 and 2 the bar backgrounds fade with the toolbars. In mode 0 they stay,
            // since the bars stay visible.
            if (statusBarMode == 1 || statusBarMode == 2) {
                with(createFadeAnimator(binding.statusBarBackground, false))
            }
            if (navigationBarMode == 1 || navigationBarMode == 2) {
                with(createFadeAnimator(binding.navigationBarBackground, false))
            }
        }
        animSet.start()

        // Only mode 2 actually hides a system bar. When neither bar is in mode 2 the system UI
        // flags are left untouched.
        when {
            navigationBarMode == 2 && statusBarMode != 2 -> {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
            navigationBarMode != 2 && statusBarMode == 2 -> {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            }
            navigationBarMode == 2 && statusBarMode == 2 -> {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        }
    }

    /* Resize image area, turn on fit to window flag, set zoom to screen fit level */

    private fun fitToScreen() {
        // Computes the scale that fits the whole image inside the area not covered by system bars.
        // The real display size includes the bars, so the insets are subtracted. For example, a
        // 1080x2340 display with a 63 px status bar on top leaves 1080x2277. For a 540x1000 image
        // that gives widthScale 2.0 and heightScale 2.277, so fitScale is 2.0. This uses
        // imageWidth and imageHeight, which are 0 until an image has been set.
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        val insets = getInsets()
        val screenWidth = size.x - insets[1] - insets[3]
        val screenHeight = size.y - insets[0] - insets[2]
        val widthScale = screenWidth.toFloat() / imageWidth
        val heightScale = screenHeight.toFloat() / imageHeight
        // the smaller scale fits the whole image on screen
        fitScale = if (widthScale > heightScale) heightScale else widthScale

        // show fit to screen is on
        binding.fitToScreenButton.setImageResource(R.drawable.icon_fittoscreen_on)

        // change the view to centered, fit to screen
        if (imageView != null) {
            // The zoom is reset before the fit scale is applied, so the previous zoom and centre
            // do not carry over into fit mode.
            imageView!!.resetZoom()
            imageView!!.scaleType = ImageView.ScaleType.CENTER
            imageView!!.setZoom(fitScale)
        }
        // onMatrixChanged compares later zooms against fitScale. The first zoom that differs turns
        // fit mode off again.
        fitToScreenOn = true

        binding.messageText.text = "FIT TO SCREEN"
    }

    /* Remove the current image, forget the computer and show the welcome screen */

    private fun clearImage() {
        // Removes every view from the holder and clears the saved computer id, but not the saved
        // name.
        binding.imageHolder.removeAllViews()
        computerId = null
        computerMenu?.filter(null)
        setLastComputerUuid(null, this)
        client?.disconnect()
        showWelcome()
        updateComputerIcon()
    }

    /* Apply the current color filter state to the image view */

    private fun applyColorFilter(repaint: Boolean) {
        val imageView = imageView ?: return

        val filter = colorFilter
        // A filter that reports isEmpty is treated the same as no filter, and the button icon
        // follows.
        if (filter != null && !filter.isEmpty) {
            imageView.setColorFilter(filter.colorFilter)
            binding.filterButton.setImageResource(R.drawable.icon_filter_on)
        } else {
            imageView.setColorFilter(null)
            binding.filterButton.setImageResource(R.drawable.icon_filter)
        }
        if (repaint) {
            imageView.invalidate()
        }
    }

    /* Create an animator that fades the view in or out */

    private fun createFadeAnimator(
        view: View,
        fadeIn: Boolean,
    ): Animator {
        // The start alpha is set and the view made visible immediately, before the animator runs,
        // so a fade-in never flashes at full opacity. After a fade-out the listener hides the view
        // once it ends.
        view.alpha = if (fadeIn) 0.0f else 1.0f
        view.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, if (fadeIn) 0.0f else 1.0f, if (fadeIn) 1.0f else 0.0f)
        animator.duration = 150
        if (!fadeIn) {
            animator.addListener(HideOnAnimationEndListener(view))
        }
        return animator
    }

    /* Show the welcome message, and hide the bottom toolbar */

    private fun showWelcome() {
        binding.welcomeContainer.visibility = View.VISIBLE
        binding.bottomToolBar.visibility = View.GONE

        // gradient background behind the welcome screen
        val backgroundPaint = PaintDrawable()
        backgroundPaint.setShape(RectShape())
        backgroundPaint.shaderFactory = GradientShaderFactory()
        binding.imageHolder.background = backgroundPaint
        binding.messageText.text = "SKALA VIEW"
        updateWelcome()
    }

    /* Return insets as top, right, bottom and left */

    private fun getInsets(): IntArray {
        // The order is top, right, bottom, left, matching the margins in updateImageMargins and
        // the subtractions in fitToScreen. Only mode 0 reserves room for a bar. The navigation
        // inset goes on the right in portrait and at the bottom in landscape, and is 0 on devices
        // without a navigation bar.
        val landscape = DeviceUtils.isLandscape(this)
        val hasNavBar = DeviceUtils.hasNavigationBar(this)

        return intArrayOf(
            if (statusBarMode == 0) DeviceUtils.statusBarHeight(this) else 0,                       // top
            if (navigationBarMode == 0 && !landscape && hasNavBar) DeviceUtils.navigationBarWidth(this) else 0, // right
            if (navigationBarMode == 0 && landscape && hasNavBar) DeviceUtils.navigationBarHeight(this) else 0, // bottom
            0                   // left
        )
    }

    /* Tell the user that SkalaView is connecting to a desktop Skala Preview app */

    private fun startConnectingAnimation() {
        binding.computerIcon.setBackgroundResource(R.drawable.connecting_animation)
        val frameAnimation = binding.computerIcon.background as AnimationDrawable
        frameAnimation.start()
    }

    /* Refresh the computer icon, according to connection state */

    private fun updateComputerIcon() {
        binding.computerIcon.setBackgroundResource(if (isConnected()) R.drawable.icon_computer_connected else R.drawable.icon_computer)
    }

    /* Refresh welcome screen, according to connection state */

    private fun updateWelcome() {
        // This does nothing while the welcome screen is not visible, so it is cheap to call after
        // every state change.
        if (binding.welcomeContainer.visibility != View.VISIBLE) {
            return
        }

        val welcomeBinding = welcomeBinding ?: return
        // isConnecting == true is treated as connected here and in isConnected.
        if (client?.isConnecting == true) {
            val text = """Connected to <b>$computerName</b>.<br/> You can now send images from <br> Skala and Skala Preview."""
            welcomeBinding.messageText.text = Html.fromHtml(text)
            welcomeBinding.welcomeIcon.setImageResource(R.drawable.welcome_connected)
        } else {
            val text = """|To connect, open Skala or Skala Preview
                   |on your Mac, then tap the computer icon above,
                   |and choose the computer to connect to."""
                .trimMargin()
            welcomeBinding.messageText.text = text
            welcomeBinding.welcomeIcon.setImageResource(R.drawable.welcome_icon)
        }

        // remove icon on very small screens
        val height = resources.displayMetrics.heightPixels
        val densityHeight = (height.toFloat() / DeviceUtils.density(this)).toInt()
        welcomeBinding.welcomeIcon.visibility = if (densityHeight < 580) View.GONE else View.VISIBLE
    }

    /* Margins so that image is not hidden behind the status bar or navigation bar */

    private fun updateImageMargins() {
        val insets = getInsets()

        val params = binding.imageHolder.layoutParams as FrameLayout.LayoutParams
        params.topMargin = insets[0]
        params.rightMargin = insets[1]
        params.bottomMargin = insets[2]
        params.leftMargin = insets[3]

        binding.imageHolder.requestLayout()
    }

    /* Navigation bar layout depends on current mode */

    fun updateNavigationBarVisibility() {
        if (!DeviceUtils.hasNavigationBar(this)) {
            binding.navigationBarBackground.visibility = View.GONE
            binding.navigationBarButton.visibility = View.GONE
            binding.navigationBarDivider.visibility = View.GONE
        } else {
            binding.navigationBarBackground.visibility = View.VISIBLE
            val height = DeviceUtils.navigationBarHeight(this)
            val width = DeviceUtils.navigationBarWidth(this)
            val landscape = DeviceUtils.isLandscape(this)
            // The background spans the full width as a strip in landscape, and the full height as a
            // column otherwise.
            binding.navigationBarBackground.layoutParams.height = if (landscape) height else ViewGroup.LayoutParams.MATCH_PARENT
            binding.navigationBarBackground.layoutParams.width = if (landscape) ViewGroup.LayoutParams.MATCH_PARENT else width
        }
    }

    /* Show status bar icon based on current mode state */

    private fun updateStatusIcon() {
        when (statusBarMode) {
            0 -> binding.statusBarButton.setImageResource(R.drawable.icon_statusbar_normal)
            1 -> binding.statusBarButton.setImageResource(R.drawable.icon_statusbar_transparent)
            2 -> binding.statusBarButton.setImageResource(R.drawable.icon_statusbar_none)
        }
    }

    /* Show navigation bar icon based on current mode state */

    private fun updateNavigationIcon() {
        when (navigationBarMode) {
            0 -> binding.navigationBarButton.setImageResource(R.drawable.icon_systembar_normal)
            1 -> binding.navigationBarButton.setImageResource(R.drawable.icon_systembar_transparent)
            2 -> binding.navigationBarButton.setImageResource(R.drawable.icon_systembar_none)
        }
    }

    /* Determines the closest fit for a given scale to either X, 1X, 0.5X */

    private fun roundZoomScale(): Float {
        // Snaps the current zoom to a preset step, and reads 1 when no image is shown. Zooms of 2
        // and above round to the nearest whole number, capped at 32: 2.4 becomes 2, 2.5 becomes 3,
        // 40 becomes 32. Below 2 the steps are 1, 1.5, 0.75, 0.5 and 0.25. For example, 1.3
        // becomes 1.5 and 0.7 becomes 0.75. Values from 0.875 up to 1, and zero or negative
        // values, fall to the else branch and give 1.
        val current = imageView?.currentZoom() ?: 1f
        return when {
            // This branch is tested first, so the later "current >= 1.75" branch only sees values
            // from 1.75 up to 2, and those give 2.
            current >= 2 -> {
                // integer zoom level
                val rounded = Math.round(current)
                if (32 < rounded) 32f else rounded.toFloat()
            }
            current < 1.25f && current >= 1 -> {
                // 1X
                1f
            }
            current >= 1.25f && current < 1.75 -> {
                // 1.5X
                1.5f
            }
            current >= 1.75 -> {
                // 2X
                2f
            }
            current >= 0.625f && current < .875f -> {
                // 0.75X
                0.75f
            }
            current >= 0.375f && current < .625f -> {
                // 0.5X
                0.5f
            }
            current > 0 && current < .375f -> {
                // 0.25X
                0.25f
            }
            else -> 1f
        }
    }

    /* Whether the computer client is connected */

    private fun isConnected(): Boolean {
        return client?.isConnecting == true
    }

    private val computers = ArrayList<Computer>()
}

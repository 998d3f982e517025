/*
 * Inflates layout/main_layout once and resolves each named child into a public final field, so the
 * window's code reads its bars, buttons and containers directly. The root is a FrameLayout, and
 * the cast in inflate depends on the layout's top element being one. Fields typed as plain View
 * must be cast by callers to use anything beyond View's own methods.
 */
package com.ellara.skalaview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import com.ellara.skalaview.R;

/**
 * View binding of layout/main_layout: the main window.
 */
public final class MainLayoutBinding {
    private final FrameLayout root;
    public final View bottomToolBar;
    public final View computerIcon;
    public final ImageButton filterButton;
    public final ImageButton fitToScreenButton;
    public final FrameLayout imageHolder;
    public final View messageBox;
    public final TextView messageText;
    public final View navigationBarBackground;
    public final ImageButton navigationBarButton;
    public final View navigationBarDivider;
    public final View openButton;
    public final ImageButton openPhotosButton;
    public final ImageButton settingsButton;
    public final ImageButton shareButton;
    public final View statusBarBackground;
    public final ImageButton statusBarButton;
    public final View toolbar;
    public final FrameLayout welcomeContainer;

    /**
     * Each lookup searches the whole tree under root; an id absent from the layout leaves its
     * field null here rather than failing.
     */
    private MainLayoutBinding(FrameLayout root) {
        this.root = root;
        bottomToolBar = root.findViewById(R.id.bottom_tool_bar);
        computerIcon = root.findViewById(R.id.computer_icon);
        filterButton = root.findViewById(R.id.filter_button);
        fitToScreenButton = root.findViewById(R.id.fit_to_screen_button);
        imageHolder = root.findViewById(R.id.image_holder);
        messageBox = root.findViewById(R.id.message_box);
        messageText = root.findViewById(R.id.message_text);
        navigationBarBackground = root.findViewById(R.id.navigation_bar_background);
        navigationBarButton = root.findViewById(R.id.navigation_bar_button);
        navigationBarDivider = root.findViewById(R.id.navigation_bar_divider);
        openButton = root.findViewById(R.id.open_button);
        openPhotosButton = root.findViewById(R.id.open_photos_button);
        settingsButton = root.findViewById(R.id.settings_button);
        shareButton = root.findViewById(R.id.share_button);
        statusBarBackground = root.findViewById(R.id.status_bar_background);
        statusBarButton = root.findViewById(R.id.status_bar_button);
        toolbar = root.findViewById(R.id.toolbar);
        welcomeContainer = root.findViewById(R.id.welcome_container);
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        // The cast throws ClassCastException if the layout's root element is not a FrameLayout;
        // the null parent keeps the root unattached for the caller to install.
        return new MainLayoutBinding((FrameLayout) inflater.inflate(R.layout.main_layout, null, false));
    }

    /**
     * Returns the typed FrameLayout, so callers can add children to the root without a cast.
     */
    public FrameLayout getRoot() {
        return root;
    }
}

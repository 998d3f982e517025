/*
 * Inflates layout/welcome and resolves its heading, subheading and message texts, its two buttons
 * and its icon once at construction. Its message_text id is also used in main_layout and
 * dialog_blocked, so a lookup must start from this binding's root to be sure of reaching this
 * view.
 */
package com.ellara.skalaview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.ellara.skalaview.R;

/**
 * View binding of layout/welcome: the welcome screen.
 */
public final class WelcomeBinding {
    private final View root;
    public final TextView headingText;
    public final TextView subheadingText;
    public final TextView messageText;
    public final Button helpButton;
    public final Button siteLinkButton;
    public final ImageView welcomeIcon;

    private WelcomeBinding(View root) {
        this.root = root;
        headingText = root.findViewById(R.id.heading_text);
        subheadingText = root.findViewById(R.id.subheading_text);
        messageText = root.findViewById(R.id.message_text);
        helpButton = root.findViewById(R.id.help_button);
        siteLinkButton = root.findViewById(R.id.site_link_button);
        welcomeIcon = root.findViewById(R.id.welcome_icon);
    }

    public static WelcomeBinding inflate(LayoutInflater inflater) {
        // Without a parent the inflated root is returned detached, for the caller to add to a
        // container.
        return new WelcomeBinding((View) inflater.inflate(R.layout.welcome, null, false));
    }

    public View getRoot() {
        return root;
    }
}

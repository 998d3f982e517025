/*
 * Holds one row of the computer list and routes taps on its two clickable views to
 * ComputersPopupListener. The same holder serves both the computer rows and the extra trailing row
 * from ComputersAdapter. onClick tells these apart by comparing the row's position with the size
 * of the computers list. The icon, label and connected views are looked up once here and filled in
 * by ComputersAdapter.onBindViewHolder.
 */
package com.ellara.skalaview.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellara.skalaview.R;
import com.ellara.skalaview.discovery.Computer;
import com.ellara.skalaview.util.FontLoader;

import kotlin.jvm.internal.Intrinsics;

public final class ComputerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView connected;
    private ImageView icon;
    private TextView label;
    final ComputersAdapter adapter;

    public ComputerViewHolder(ComputersAdapter adapter, View view) {
        super(view);
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(view, "view");

        this.adapter = adapter;
        View iconView = view.findViewById(R.id.icon);
        Intrinsics.checkNotNullExpressionValue(iconView, "view.findViewById(R.id.icon)");
        this.icon = (ImageView) iconView;
        View labelView = view.findViewById(R.id.label);
        Intrinsics.checkNotNullExpressionValue(labelView, "view.findViewById(R.id.label)");
        this.label = (TextView) labelView;
        View connectedView = view.findViewById(R.id.connected);
        Intrinsics.checkNotNullExpressionValue(connectedView, "view.findViewById(R.id.connected)");
        this.connected = (ImageView) connectedView;

        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        label.setTypeface(FontLoader.getLatoFont(context));

        View actionView = view.findViewById(R.id.row_button);
        actionView.setOnClickListener(this);
        // Both views share this one listener, and onClick separates them by view id.
        connected.setOnClickListener(this);
    }

    public final ImageView getConnected() {
        return connected;
    }

    public final ImageView getIcon() {
        return icon;
    }

    public final TextView getLabel() {
        return label;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The connected icon is GONE on the extra row, so this branch is reached only from a
        // computer row and the index stays inside the list.
        if (view.getId() == R.id.connected) {
            ComputersAdapter.getClickListener(this.adapter).onConnect((Computer) ComputersAdapter.getComputers(this.adapter).get(getLayoutPosition()));
        } else if (view.getId() == R.id.row_button) {
            int size = ComputersAdapter.getComputers(this.adapter).size();
            // With three computers the rows are 0 to 3. Position 3 equals the size and is the
            // extra row, while positions 0 to 2 index the list directly.
            if (getAdapterPosition() == size) {
                // Open in Photos
                ComputersAdapter.getClickListener(this.adapter).onOpenInPhotos();
            } else {
                // Selected a computer
                ComputersAdapter.getClickListener(this.adapter).onSelect((Computer) ComputersAdapter.getComputers(this.adapter).get(getLayoutPosition()));
            }
        }
    }
}

/*
 * Lists the discovered computers plus one trailing row, so getItemCount is the list size plus one.
 * onBindViewHolder fills the extra row from a string resource and an image. For each computer it
 * shows the display name and reveals the connected icon only when the identifier equals
 * selectedComputer. Both kinds of row share one layout and one ComputerViewHolder class; the view
 * type decides only what onBindViewHolder writes. ComputerViewHolder reads the list and listener
 * back through the static getters to dispatch taps.
 */
package com.ellara.skalaview.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellara.skalaview.R;
import com.ellara.skalaview.discovery.Computer;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ComputersAdapter extends RecyclerView.Adapter {
    /**
     * Raw List holding Computer objects; each entry is cast to Computer where it is read.
     */
    private final List computers;
    private final ComputersPopupListener clickListener;
    /**
     * Kept to look up the extra row's label string at bind time.
     */
    private final Context context;
    /**
     * Compared with Computer.getIdentifier(); when it is null, no row shows the connected icon.
     */
    private String selectedComputer;

    public ComputersAdapter(List computers, ComputersPopupListener clickListener, Context context) {
        super();
        Intrinsics.checkNotNullParameter(computers, "computers");
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");
        Intrinsics.checkNotNullParameter(context, "context");
        this.computers = computers;
        this.clickListener = clickListener;
        this.context = context;
    }

    public static final ComputersPopupListener getClickListener(ComputersAdapter adapter) {
        return adapter.clickListener;
    }

    public static final List getComputers(ComputersAdapter adapter) {
        return adapter.computers;
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row: the extra entry at position 0.
        return computers.size() + 1;
    }

    // The extra last row (type 1) is the "open in photos" entry
    @Override
    public int getItemViewType(int i) {
        return i == computers.size() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ComputerViewHolder holder = (ComputerViewHolder)viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            String label = context.getResources().getString(R.string.open_in_photos);
            holder.getIcon().setImageResource(R.drawable.icon_image_colour);
            holder.getLabel().setText(label);
            // Hidden on this row so the connected icon cannot be tapped where there is no Computer
            // to pass.
            holder.getConnected().setVisibility(View.GONE);
        } else {
            Computer computer = (Computer) computers.get(position);
            String name = computer.getIdentifier();
            String label = computer.getDisplayName();
            holder.getIcon().setImageResource(R.drawable.icon_wifi);
            holder.getLabel().setText(label);

            int showDisconnect;
            // With selectedComputer "abc", only the computer whose identifier is "abc" shows the
            // icon. Matching uses the identifier, while the label shows the display name.
            if (selectedComputer != null && Intrinsics.areEqual(selectedComputer, name)) {
                showDisconnect = View.VISIBLE;
            } else {
                showDisconnect = View.GONE;
            }
            holder.getConnected().setVisibility(showDisconnect);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_computer, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new ComputerViewHolder(this, view);
    }

    /**
     * Takes effect on the next bind; rows already visible are not refreshed here.
     */
    public final void setSelectedComputer(String str) {
        this.selectedComputer = str;
    }
}

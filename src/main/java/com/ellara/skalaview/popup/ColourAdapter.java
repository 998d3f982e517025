/*
 * Binds a fixed list of ColorFilter entries into RecyclerView rows, drawing each filter's icon and
 * name, and shows a tick on the row whose filter id equals selectedIndex. onCreateViewHolder
 * builds each row as a ColourViewHolder. When a row is tapped, that holder reads the list and
 * listener back through the static getters. The tick is decided only in onBindViewHolder, so
 * setSelectedIndex should be called before the rows are bound.
 */
package com.ellara.skalaview.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellara.skalaview.R;
import com.ellara.skalaview.model.ColorFilter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ColourAdapter extends RecyclerView.Adapter {
    private final List<ColorFilter> colours;
    private final ColourSelectListener clickListener;
    /**
     * Compared with each filter's id, not with its position in the list, and it is 0 until
     * setSelectedIndex is called.
     */
    private int selectedIndex;

    public ColourAdapter(List<ColorFilter> colours, ColourSelectListener clickListener, Context context) {
        super();
        Intrinsics.checkNotNullParameter(colours, "colours");
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");
        Intrinsics.checkNotNullParameter(context, "context");
        this.colours = colours;
        this.clickListener = clickListener;
    }

    /**
     * Static accessor that ColourViewHolder.onClick uses to reach the listener.
     */
    public static final ColourSelectListener getClickListener(ColourAdapter adapter) {
        return adapter.clickListener;
    }

    public static final List<ColorFilter> getColours(ColourAdapter adapter) {
        return adapter.colours;
    }

    @Override
    public int getItemCount() {
        return colours.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ColourViewHolder holder = (ColourViewHolder)viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        ColorFilter colour = colours.get(position);
        holder.getIcon().setImageResource(colour.getIcon());
        holder.getLabel().setText(colour.getName());
        int tickVisibility;
        // The match is on id: with selectedIndex 2, only the filter whose getId() returns 2 is
        // VISIBLE. Every other row is set to GONE, so a recycled view never keeps a stale tick.
        if (selectedIndex == colour.getId()) {
            tickVisibility = View.VISIBLE;
        } else {
            tickVisibility = View.GONE;
        }
        holder.getTick().setVisibility(tickVisibility);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_colour_blindness, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new ColourViewHolder(this, view);
    }

    /**
     * Only the stored value changes here; rows already on screen keep their old tick until they
     * are bound again.
     */
    public final void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }
}

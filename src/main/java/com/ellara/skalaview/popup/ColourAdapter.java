package com.ellara.skalaview.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.l1;
import androidx.recyclerview.widget.o0;

import com.ellara.skalaview.R;
import com.ellara.skalaview.model.ColorFilter;

import e.k.b.d_2;

import java.util.List;

/**
 * Lists colour filters in the given order and ticks the one whose id matches selectedIndex.
 */
public final class ColourAdapter extends o0 {
    private final List<ColorFilter> colours;
    private final ColourSelectListener clickListener;
    /**
     * Holds a filter id rather than a list position, and defaults to 0.
     */
    private int selectedIndex;

    public ColourAdapter(List<ColorFilter> colours, ColourSelectListener clickListener, Context context) {
        super();
        d_2.d(colours, "colours");
        d_2.d(clickListener, "clickListener");
        d_2.d(context, "context");
        this.colours = colours;
        this.clickListener = clickListener;
    }

    public static final ColourSelectListener getClickListener(ColourAdapter adapter) {
        return adapter.clickListener;
    }

    public static final List<ColorFilter> getColours(ColourAdapter adapter) {
        return adapter.colours;
    }

    @Override
    public int b() {
        // One row per filter; an empty list gives no rows.
        return colours.size();
    }

    @Override
    public void e(l1 viewHolder, final int position) {
        ColourViewHolder holder = (ColourViewHolder)viewHolder;
        d_2.d(holder, "holder");
        ColorFilter colour = colours.get(position);
        holder.getIcon().setImageResource(colour.getIcon());
        holder.getLabel().setText(colour.getName());
        int tickVisibility;
        // This is compared against getId(), so ids and list positions agree only while the list is
        // ordered by id from 0.
        if (selectedIndex == colour.getId()) {
            tickVisibility = View.VISIBLE;
        } else {
            tickVisibility = View.GONE;
        }
        holder.getTick().setVisibility(tickVisibility);
    }

    @Override
    public l1 f(ViewGroup parent, int viewType) {
        d_2.d(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_colour_blindness, parent, false);
        d_2.c(view, "view");
        return new ColourViewHolder(this, view);
    }

    /**
     * Changes only the stored value; rows that are already bound keep their tick until they are
     * bound again.
     */
    public final void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }
}

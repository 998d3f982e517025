/*
 * Holds the icon, label and tick views of one colour row and turns a tap on its row button into a
 * ColourSelectListener call. The views are looked up once in the constructor, so
 * ColourAdapter.onBindViewHolder can fill them through the getters without repeated findViewById.
 * On click, the holder reads the adapter's list and listener through ColourAdapter's static
 * accessors and passes on the filter at its current position.
 */
package com.ellara.skalaview.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellara.skalaview.R;
import com.ellara.skalaview.model.ColorFilter;
import com.ellara.skalaview.util.FontLoader;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ColourViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The owning adapter, kept so that onClick can reach its list and listener.
     */
    final ColourAdapter adapter;
    private ImageView icon;
    private TextView label;
    private ImageView tick;

    public ColourViewHolder(ColourAdapter adapter, View view) {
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

        View tickView = view.findViewById(R.id.tick);
        Intrinsics.checkNotNullExpressionValue(tickView, "view.findViewById(R.id.tick)");
        this.tick = (ImageView) tickView;

        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        // The font is set once here because the holder is reused for many rows and the typeface
        // does not change from item to item.
        label.setTypeface(FontLoader.getLatoFont(context));

        View actionView = view.findViewById(R.id.row_button);
        // Only the row_button view gets the listener, so taps on parts of the row outside it do
        // nothing.
        actionView.setOnClickListener(this);
    }

    public final TextView getLabel() {
        TextView textView = this.label;
        return textView;
    }

    public final ImageView getTick() {
        ImageView imageView = this.tick;
        return imageView;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        ColourSelectListener clickListener = ColourAdapter.getClickListener(adapter);
        List<ColorFilter> colours = ColourAdapter.getColours(adapter);
        // The row's position indexes the adapter's colours list, and the filter at that
        // index is passed to the adapter's listener.
        int position = getAdapterPosition();
        ColorFilter item = colours.get(position);
        clickListener.onColourSelected(item);
    }

    public final ImageView getIcon() {
        ImageView imageView = this.icon;
        return imageView;
    }
}

/*
 * Popup that offers five colour filters in a RecyclerView, with a tick on the current one. The
 * constructor builds the filter list and its ColourAdapter, passing itself as the
 * ColourSelectListener. showAt inflates the list layout, attaches the adapter, marks the selection
 * and asks the base class to show the popup anchored to a view. When a row is tapped,
 * onColourSelected passes the filter to the onSelected callback and then dismisses the dialog.
 */
package com.ellara.skalaview.popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ellara.skalaview.R;
import com.ellara.skalaview.model.ColorFilter;
import com.ellara.skalaview.util.DeviceUtils;
import com.ellara.skalaview.util.WrappingLinearLayoutManager;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class FilterPopup extends BasePopup implements ColourSelectListener {
    private final ColorFilter selected;
    /**
     * Receives the chosen ColorFilter; its return value is ignored.
     */
    private final Function1 onSelected;
    private final ColourAdapter adapter;

    public FilterPopup(Activity activity, ColorFilter selected, Function1 onSelected) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(onSelected, "onSelected");
        this.selected = selected;
        this.onSelected = onSelected;
        // Default colours
        ColorFilter fullColour = new ColorFilter(0, "Full Colour", R.drawable.icon_color_full);
        ColorFilter proto = new ColorFilter(1, "Protanopia", R.drawable.icon_color_protanopia);
        ColorFilter deutero = new ColorFilter(2, "Deuteranopia", R.drawable.icon_color_deuteranopia);
        ColorFilter tri = new ColorFilter(3, "Tritanopia", R.drawable.icon_color_tritanopia);
        ColorFilter monochrome = new ColorFilter(4, "Monochrome", R.drawable.icon_color_monochrome);
        List<ColorFilter> colours = kotlin.collections.CollectionsKt.listOf(new ColorFilter[] {
            fullColour,
            proto,
            deutero,
            tri,
            monochrome
        });
        adapter = new ColourAdapter(colours, this, activity);
    }

    @Override
    public void onColourSelected(ColorFilter colourBlind) {
        Intrinsics.checkNotNullParameter(colourBlind, "colourBlind");
        // The callback runs before the dismiss, so it receives the choice while the popup is still
        // open.
        this.onSelected.invoke(colourBlind);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void showAt(View anchorView) {
        Intrinsics.checkNotNullParameter(anchorView, "anchorView");
        RelativeLayout layout = (RelativeLayout) inflateLayout(R.layout.dialog_list_content);
        final RecyclerView recycler = layout.findViewById(R.id.recycler_view);
        final WrappingLinearLayoutManager layoutManager = new WrappingLinearLayoutManager(getActivity());
        // A fixed row height of 44 dp, converted to pixels: at density 2.0 it is 88.
        final int height = (int) (44 * DeviceUtils.getDensity(getActivity()));
        layoutManager.setItemHeight(height);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        ColorFilter selected = this.selected;
        int index;
        // With no current filter, id 0 (Full Colour) is ticked; otherwise the selected filter's id
        // is used directly.
        if (selected == null) {
            index = 0;
        } else {
            index = selected.getId();
        }
        adapter.setSelectedIndex(index);
        // The selection is set before showing, so the first bind already draws the tick.
        showAnchoredTo(anchorView);
    }
}

/*
 * Turns a click into a call to FindServiceFragment.onBuildPopup4Click8. The constructor captures
 * the fragment and fourteen view and delegate references, and onClick passes them back in the same
 * order with the clicked view added last. The fields are final, so every click reaches the
 * fragment with the same instances, and this class adds no logic of its own.
 */
package com.ralvador.app.pairing.old.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

public final class BuildPopup4Click8Listener implements View.OnClickListener{

    public final FindServiceFragment fragment;

    public final ExpandableListView expandableListView1;

    public final GridView gridView1;

    public final ExpandableListView expandableListView2;

    public final LinearLayout linearLayout1;

    public final LinearLayout linearLayout2;

    public final LinearLayout linearLayout3;

    public final LinearLayout linearLayout4;

    public final LinearLayout linearLayout5;

    public final GridView gridView2;

    public final GridView gridView3;

    public final RoundTextView roundTextView1;

    public final RoundViewDelegate roundViewDelegate1;

    public final RoundTextView roundTextView2;

    public final RoundViewDelegate roundViewDelegate2;

    /**
     * Arguments are stored unchanged, with no null check. Any null would reach onBuildPopup4Click8
     * only when a click happens.
     */
    public BuildPopup4Click8Listener(FindServiceFragment fragment, ExpandableListView expandableListView1, GridView gridView1, ExpandableListView expandableListView2, LinearLayout linearLayout1, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, GridView gridView2, GridView gridView3, RoundTextView roundTextView1, RoundViewDelegate roundViewDelegate1, RoundTextView roundTextView2, RoundViewDelegate roundViewDelegate2) {
        this.fragment = fragment;

        this.expandableListView1 = expandableListView1;

        this.gridView1 = gridView1;

        this.expandableListView2 = expandableListView2;

        this.linearLayout1 = linearLayout1;

        this.linearLayout2 = linearLayout2;

        this.linearLayout3 = linearLayout3;

        this.linearLayout4 = linearLayout4;

        this.linearLayout5 = linearLayout5;

        this.gridView2 = gridView2;

        this.gridView3 = gridView3;

        this.roundTextView1 = roundTextView1;

        this.roundViewDelegate1 = roundViewDelegate1;

        this.roundTextView2 = roundTextView2;

        this.roundViewDelegate2 = roundViewDelegate2;
    }

    /**
     * The clicked view goes last, after the fixed references, so the fragment receives both the
     * captured widgets and the view that fired.
     */
    @Override
    public final void onClick(View view) {
        // The order must follow the fragment method's parameter list. Because the list repeats
        // types (three GridViews, five LinearLayouts, two ExpandableListViews), a swap between two
        // arguments of the same type compiles silently and passes the wrong widget.
        fragment.onBuildPopup4Click8(expandableListView1, gridView1, expandableListView2, linearLayout1, linearLayout2, linearLayout3, linearLayout4, linearLayout5, gridView2, gridView3, roundTextView1, roundViewDelegate1, roundTextView2, roundViewDelegate2, view);
    }
}

/*
 * Turns a click into a call to FindServiceFragment.onBuildPopup4Click11. The constructor captures
 * the fragment plus nineteen view and delegate references, and onClick forwards all of them, in
 * constructor order, followed by the clicked view. Every field is final and set only in the
 * constructor, so each click hands the fragment the same instances. Pointing the call at other
 * widgets means building a new listener. The listener itself does no work, so all behaviour lives
 * in the fragment method.
 */
package com.ralvador.app.pairing.old.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

public final class BuildPopup4Click11Listener implements View.OnClickListener{

    /**
     * The listener holds this reference strongly, so the fragment stays reachable for as long as
     * the listener does, for example while it is set on a view.
     */
    public final FindServiceFragment fragment;

    public final RoundTextView roundTextView1;

    public final RoundViewDelegate roundViewDelegate1;

    public final RoundTextView roundTextView2;

    public final RoundViewDelegate roundViewDelegate2;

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

    public final ExpandableListView expandableListView3;

    public final GridView gridView4;

    public final GridView gridView5;

    public final GridView gridView6;

    public final GridView gridView7;

    /**
     * Each argument is stored as given, with no null check. A null is only noticed, if at all,
     * when the fragment method receives it on a click.
     */
    public BuildPopup4Click11Listener(FindServiceFragment fragment, RoundTextView roundTextView1, RoundViewDelegate roundViewDelegate1, RoundTextView roundTextView2, RoundViewDelegate roundViewDelegate2, ExpandableListView expandableListView1, GridView gridView1, ExpandableListView expandableListView2, LinearLayout linearLayout1, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, GridView gridView2, GridView gridView3, ExpandableListView expandableListView3, GridView gridView4, GridView gridView5, GridView gridView6, GridView gridView7) {
        this.fragment = fragment;

        this.roundTextView1 = roundTextView1;

        this.roundViewDelegate1 = roundViewDelegate1;

        this.roundTextView2 = roundTextView2;

        this.roundViewDelegate2 = roundViewDelegate2;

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

        this.expandableListView3 = expandableListView3;

        this.gridView4 = gridView4;

        this.gridView5 = gridView5;

        this.gridView6 = gridView6;

        this.gridView7 = gridView7;
    }

    /**
     * The clicked view is appended as the last argument, so the fragment method can tell which
     * view fired even though every other argument is fixed.
     */
    @Override
    public final void onClick(View view) {
        // The argument order must match the parameter list of onBuildPopup4Click11. Several
        // parameters share a type: seven GridViews, five LinearLayouts, three ExpandableListViews,
        // and two each of RoundTextView and RoundViewDelegate. Swapping two of the same type would
        // still compile but would hand the fragment the wrong widget.
        fragment.onBuildPopup4Click11(roundTextView1, roundViewDelegate1, roundTextView2, roundViewDelegate2, expandableListView1, gridView1, expandableListView2, linearLayout1, linearLayout2, linearLayout3, linearLayout4, linearLayout5, gridView2, gridView3, expandableListView3, gridView4, gridView5, gridView6, gridView7, view);
    }
}

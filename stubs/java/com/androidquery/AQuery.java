// Stand-in for com.androidquery.AQuery of android-query 0.25.9 (served): the same class over the
// served AbstractAQuery, plus textColorId(int), which the app calls and 0.25.9 lacks.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    /**
     * Also used by AbstractAQuery.create(View) to make the query for a child view.
     */
    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    /**
     * Sets the text colour of the current TextView from a colour resource.
     */
    public AQuery textColorId(int colorRes) {
        return textColor(ContextCompat.getColor(getContext(), colorRes));
    }
}

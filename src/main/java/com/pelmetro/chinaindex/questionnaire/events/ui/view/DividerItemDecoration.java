package com.pelmetro.chinaindex.questionnaire.events.ui.view;

import android.content.Context;

/**
 * Divider between the items of a RecyclerView with a LinearLayoutManager, drawn with the theme's
 * android:listDivider. HORIZONTAL (0) lists get a vertical line after each item, VERTICAL (1) lists
 * a horizontal line below each item.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}

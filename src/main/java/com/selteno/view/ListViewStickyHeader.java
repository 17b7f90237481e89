package com.selteno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 The list of sites on the Access tab and of the site detail rows: a ListView whose rows carry
 their own header (site name, address, status) above their doors and units.
 */
public class ListViewStickyHeader extends ListView {

    public ListViewStickyHeader(Context context) {
        super(context);
    }

    public ListViewStickyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

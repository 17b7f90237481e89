package com.selteno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 The list of sites on the Units tab: a ListView whose rows carry their own header (site name,
 address, billing) above the site's units.
 */
public class ListViewStickyUnitHeader extends ListView {

    public ListViewStickyUnitHeader(Context context) {
        super(context);
    }

    public ListViewStickyUnitHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which the registry does not
 serve: own code, only the members the app calls. See SwipeMenuListView.
*/
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's menu, in the order they were added. */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}

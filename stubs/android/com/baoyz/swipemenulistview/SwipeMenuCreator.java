/*
 Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which the registry does not
 serve: own code, only the members the app calls. See SwipeMenuListView.
*/
package com.baoyz.swipemenulistview;

/** Fills the menu that a row of a SwipeMenuListView shows when it is swiped open. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

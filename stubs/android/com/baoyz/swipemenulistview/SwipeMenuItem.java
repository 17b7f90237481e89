/*
 Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which the registry does not
 serve: own code, only the members the app calls. See SwipeMenuListView.
*/
package com.baoyz.swipemenulistview;

import android.content.Context;

/** One button of a row's menu: its width in pixels, background, title and title colour and size. */
public class SwipeMenuItem {

    int width, background, titleColor, titleSize;
    String title = "";

    public SwipeMenuItem(Context context) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }
}

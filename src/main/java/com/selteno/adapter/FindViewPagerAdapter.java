/*
 * Supplies a ViewPager with one page per drawable resource id in the array it is given. Each page
 * is inflated from a layout, shows its image and is added to the container. The inflated view
 * itself is returned as the page key, which is why isViewFromObject and destroyItem compare and
 * remove that same object.
 */
package com.selteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.selteno.R;

public class FindViewPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private int[] mResourcesnew;



    public FindViewPagerAdapter(Context context, int[] resources){
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResourcesnew=resources;

    }

    @Override
    public int getCount() {
        return mResourcesnew.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast needs the root of listitem_findviewpager to be a LinearLayout; any other root
        // type throws ClassCastException here and in destroyItem.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.listitem_findviewpager, container, false);


        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);

        imageView.setImageResource(mResourcesnew[position]);
        container.addView(itemView);


        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}

/*
 * A pager tab strip, marked as a ViewPager decor view so the pager lays it out as part of itself,
 * whose indicator color follows the theme's accent attribute while its background and text use
 * fixed color resources.
 */
package com.service.common.widgets;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import android.content.Context;
import android.util.AttributeSet;

import util.AppUtils;
import util.UiUtils;

@ViewPager.DecorView
public class MyPagerTabStrip extends PagerTabStrip {

    public MyPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setTabIndicatorColor(UiUtils.resolveThemeColor(context, R.attr.colorAccent));
        this.setBackgroundColor(context.getResources().
                getColor(R.color.colorPrimary));
        this.setTextColor(context.getResources().
                getColor(R.color.site));
    }

}

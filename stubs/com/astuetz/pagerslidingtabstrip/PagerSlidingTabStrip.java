/*
 * Stand-in for the PagerSlidingTabStrip this app takes from the package
 * com.astuetz.pagerslidingtabstrip: the tab strip whose page listener is public, so that the
 * app's own pager listener can pass the pager's events on to it. The served
 * com.astuetz:pagerslidingtabstrip:1.0.1 holds that strip as com.astuetz.PagerSlidingTabStrip,
 * with the listener private; this class is that strip, with its own listener made public.
 */
package com.astuetz.pagerslidingtabstrip;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    /** The served strip's own listener: it moves the indicator and scrolls the tabs. */
    public final ViewPager.OnPageChangeListener pageListener = servedPageListener();

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ViewPager.OnPageChangeListener servedPageListener() {
        try {
            Field field = com.astuetz.PagerSlidingTabStrip.class.getDeclaredField("pageListener");
            field.setAccessible(true);
            return (ViewPager.OnPageChangeListener) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

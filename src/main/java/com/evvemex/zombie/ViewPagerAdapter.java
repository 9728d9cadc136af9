/*
 * Pager adapter with one page per entry of tabtitles, nine in all; each page is a new
 * TrendingThemeFragment titled by the same index, and the constructor arguments are only stored.
 */
package com.evvemex.zombie;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    public String tabtitles[] = new String[]{"Animal", "Ghost", "Mask", "Oldster", "Flag", "Faces", "Baby", "Distort", "Zombies"};
    Context context;
    TrendingThemeFragment mFragment;
    int pos;
    ArrayList<RowItem> itemlist;
    HorizontalAdapter horizontalAdapter;
    String currentType;

    public ViewPagerAdapter(Context context, FragmentManager fragmentManager, HorizontalAdapter horizontalAdapter, String currentType, ArrayList<RowItem> itemlist) {
        super(fragmentManager);
        this.horizontalAdapter = horizontalAdapter;
        this.currentType = currentType;
        this.itemlist = itemlist;
        this.context = context;
        mFragment = new TrendingThemeFragment();
    }

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet and
     * reuses it afterwards, so a new instance is made about once per page.
     */
    @Override
    public Fragment getItem(int position) {
        return new TrendingThemeFragment();
    }

    @Override
    public int getCount() {
        return tabtitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // position runs from 0 to getCount() - 1, so the index stays within tabtitles.
        return tabtitles[position];
    }
}

/*
 * Fragment that shows the pager_fragment layout and has no other behaviour.
 */
package com.evvemex.zombie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TrendingThemeFragment extends Fragment {
    Context mContext;

    public TrendingThemeFragment() {
        mContext = getActivity();

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pager_fragment, container, false);
    }


}

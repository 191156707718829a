/*
 * Supplies the three top-level pager pages, the populars, downloads and playlists fragments
 * created by position, with tab titles taken from the navigation string array.
 */
package com.rallaro.app.data.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rallaro.app.R;
import com.rallaro.app.fragment.BaseFragment;
import com.rallaro.app.fragment.DownloadsFragment;
import com.rallaro.app.fragment.PlaylistsFragment;
import com.rallaro.app.fragment.PopularsFragment;

public class NavigationAdapter extends FragmentPagerAdapter {

    private String[] _collection;

    public NavigationAdapter(FragmentManager fm, Context context) {
        super(fm);
        _collection = context.getResources().getStringArray(R.array.navigation);
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;

        // Positions map 0 to populars, 1 to downloads and 2 to playlists; any other position
        // returns null, so the navigation array must hold exactly three titles in this order, as
        // getCount takes its value from that array.
        switch (position) {
            case 0:
                fragment = PopularsFragment.newInstance();
                break;

            case 1:
                fragment = DownloadsFragment.newInstance();
                break;

            case 2:
                fragment = PlaylistsFragment.newInstance();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return _collection.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return _collection[position];
    }

}

/*
 * Serves a caller-supplied list of fragments as pager pages. The page count follows the list size
 * and every page title is blank.
 */
package com.my.ldnpy.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    ArrayList<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    /**
     * Swaps the whole list reference; getCount and getItem read from whatever list is stored here.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets an empty title, so any attached tab strip shows no text.
        return "";
    }
}

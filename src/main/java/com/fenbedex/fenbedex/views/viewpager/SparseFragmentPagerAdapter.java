/*
 * Fragment pager adapter that serves pages from a SparseArray given at construction. The page
 * count is the array's size and page i is the fragment stored under key i, so keys must run from 0
 * to size-1 without gaps.
 */
package com.fenbedex.fenbedex.views.viewpager;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class SparseFragmentPagerAdapter extends FragmentPagerAdapter {
    private SparseArray<Fragment> fragments;

    public SparseFragmentPagerAdapter(FragmentManager fragmentManager, SparseArray<Fragment> fragmentSparseArray) {
        super(fragmentManager);
        Intrinsics.checkNotNullParameter(fragmentSparseArray, "fragmentSparseArray");
        Intrinsics.checkNotNull(fragmentManager);
        this.fragments = fragmentSparseArray;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A missing key yields null, which the next check turns into an exception instead of
        // handing null to the pager.
        Fragment fragment = this.fragments.get(position);
        Intrinsics.checkNotNullExpressionValue(fragment, "mFragmentSparseArray[i]");
        return fragment;
    }
}

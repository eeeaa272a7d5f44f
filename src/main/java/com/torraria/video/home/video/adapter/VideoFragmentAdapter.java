package com.torraria.video.home.video.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lannevel.box.base.BaseFragment;

import java.util.List;

/**
 * Identifies pages by each fragment's hashCode. Two fragments with equal hashes share one id, and
 * the later index overwrites the earlier one in both maps.
 */
public class VideoFragmentAdapter extends FragmentPagerAdapter{

    private List<BaseFragment> fragments;
    private SparseArray<String> currentPositions;
    private SparseArray<String> initialPositions;
    private FragmentManager fragmentManager;

    public VideoFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
        currentPositions = new SparseArray<>();
        initialPositions = new SparseArray<>();
        // Both maps start with identical contents; notifyDataSetChanged refreshes them around the
        // pager's position check.
        updateCurrentPositions();
        updateInitialPositions();
    }

    private void updateCurrentPositions()
    {
        currentPositions.clear();
        // getItemId widens an int hashCode to long, so intValue returns the original key. For
        // example, -5 becomes -5L and then -5 again.
        for (int i = 0; i < fragments.size(); i++)
            currentPositions.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
    }

    private void updateInitialPositions()
    {
        initialPositions.clear();
        for (int i = 0; i < fragments.size(); i++)
            initialPositions.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
    }

    @Override
    public int getItemPosition(Object object)
    {
        int hash = object.hashCode();
        // Objects whose hash was not in the list before the last change are treated as removed.
        String pos = initialPositions.get(hash);
        if (pos == null)
            return POSITION_NONE;
        int currentNum = currentPositions.size();
        for (int i = 0; i < currentNum; i++)
        {
            int key = currentPositions.keyAt(i);
            if (key == hash)
                return pos.equals(currentPositions.get(key)) ? POSITION_UNCHANGED : POSITION_NONE;
        }
        // Reached when the fragment has left the list.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // The caller changes the list in place: the new positions are read before the pager checks
        // each page, and are what the next change is compared against.
        updateCurrentPositions();
        super.notifyDataSetChanged();
        updateInitialPositions();
    }

    @Override
    public long getItemId(int position) {
        // The list is held by reference, so the caller's changes to it show up here.
        return fragments.get(position).hashCode();
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}

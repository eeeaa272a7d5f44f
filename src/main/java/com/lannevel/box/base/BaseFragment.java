package com.lannevel.box.base;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's tab and page fragments; each names its page for the event reports. A tab
 * styles the status bar in updateStatusBar while it is the visible page (dark text by default),
 * and isPageHidden follows onHiddenChanged.
 */
public abstract class BaseFragment extends Fragment {

    protected boolean isPageHidden;

    protected abstract String getPageName();

    public void updateStatusBar() {
        // A pager may make a tab the visible page before the tab is attached to its activity.
        if (getUserVisibleHint() && getActivity() != null) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isPageHidden = hidden;
    }
}

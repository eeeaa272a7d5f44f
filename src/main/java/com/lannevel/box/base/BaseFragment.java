package com.lannevel.box.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's tab and page fragments; each names its page for the event reports.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract String getPageName();
}

package com.lannevel.box.base.baseloader;

/** The states a list screen shows while its DataLoader works. */
public interface ILoadingView {

    void showLoading();

    void showContent();

    void showEmpty();

    void showError();
}

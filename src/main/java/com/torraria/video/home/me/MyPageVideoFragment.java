package com.torraria.video.home.me;

/** The personal page of the video mode (tab 3 when AppConfig.videoMode is 1): the same page. */
public class MyPageVideoFragment extends PersonalFragment {
}

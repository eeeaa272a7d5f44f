package com.lannevel.box.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens; each names its page for the event reports.
 */
public abstract class AppBoxBaseActivity extends AppCompatActivity {

    protected abstract String getPageName();
}

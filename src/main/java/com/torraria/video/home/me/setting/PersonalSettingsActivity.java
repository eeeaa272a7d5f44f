/*
 * Shows the logged-in nick name from AccountManager and closes on the back view. On logout it has
 * AccountManager log out, then closes.
 */
package com.torraria.video.home.me.setting;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;

/** Settings of the personal page: who is logged in, and logout. */
public class PersonalSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_settings);
        findViewById(R.id.settings_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.settings_nick_name)).setText(AccountManager.getInstance().getNickName());
        findViewById(R.id.settings_logout).setOnClickListener(v -> {
            // The nick name is read only once, in onCreate, so finishing right after logout keeps
            // the old name from staying on screen.
            AccountManager.getInstance().logout(true);
            finish();
        });
    }
}

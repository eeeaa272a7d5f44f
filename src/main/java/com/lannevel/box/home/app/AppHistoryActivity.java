/*
 * Shows the launch history in a four-column grid. onCreate sets the title and the layout manager,
 * and onResume builds a fresh LastUseAdapter from AppLauncher.getHistory() each time the screen
 * shows.
 */
package com.lannevel.box.home.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.R;
import com.lannevel.box.home.AppLauncher;
import com.lannevel.box.home.game.adapter.LastUseAdapter;

/** The apps last opened through AppLauncher, the latest first, in a four-column grid. */
public class AppHistoryActivity extends AppCompatActivity {

    private static final String EXTRA_TYPE = "type";

    public static void startHistoryActivity(Context context, String type) {
        Intent intent = new Intent(context, AppHistoryActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // A context that is not an activity needs NEW_TASK to start this screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.app_history_title);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Apps opened from this screen move to the front when it shows again.
        RecyclerView recyclerView = findViewById(R.id.recycler);
        // getHistory reads preferences on each call, so a new adapter replaces the old one instead
        // of updating it.
        recyclerView.setAdapter(new LastUseAdapter(this, AppLauncher.getHistory()));
    }
}

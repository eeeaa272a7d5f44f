/*
 * Shows the full app list of one section. startActivity passes the section name and type as
 * extras, and onCreate shows the name as the title and posts both to the app-list endpoint. A
 * valid answer is parsed by Gson into a GameCenterEntry whose game list feeds a
 * GameNewDetailAdapter. A bad answer or a network error only shows a toast, and the list stays
 * empty.
 */
package com.lannevel.box.home.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.lannevel.box.R;
import com.lannevel.box.home.game.adapter.GameNewDetailAdapter;
import com.lannevel.box.home.game.entry.GameCenterEntry;
import com.lannevel.box.misc.ToastUtil;

/** The whole list of one section ("more"): the apps of the given name and type, from the server. */
public class AppCenterDetailActivity extends AppCompatActivity {

    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_TYPE = "type";

    private RecyclerView recyclerView;

    public static void startActivity(Context context, String name, String type) {
        Intent intent = new Intent(context, AppCenterDetailActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_TYPE, type);
        // A context that is not an activity, such as the application, cannot start an activity
        // without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        final String name = getIntent().getStringExtra(EXTRA_NAME);
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set only when the answer arrives; until then the list has a layout
        // manager but no adapter.
        RetrofitHttpManager.post("http://api.example/game/app_list")
                .params("name", name)
                .params("type", getIntent().getStringExtra(EXTRA_TYPE))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        GameCenterEntry entry = GsonUtils.getGson().fromJson(result, GameCenterEntry.class);
                        // An answer counts only with code 1 and data. Anything else, including a
                        // null entry from an empty body, shows a toast asking to retry.
                        if (entry == null || entry.getCode() != 1 || entry.getData() == null) {
                            ToastUtil.show(AppCenterDetailActivity.this, "请重试!", Toast.LENGTH_SHORT);
                            return;
                        }
                        // The section name is given to the adapter along with the list.
                        recyclerView.setAdapter(new GameNewDetailAdapter(AppCenterDetailActivity.this, entry.getData().getGame_list(), name));
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failed request only shows a network-error toast, and there is no
                        // automatic retry.
                        ToastUtil.show(AppCenterDetailActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
                    }
                });
    }
}

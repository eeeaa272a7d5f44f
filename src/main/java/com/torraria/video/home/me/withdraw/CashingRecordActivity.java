/*
 * Posts the account's yid to the record endpoint and parses the data array of the answer into
 * RecordEntity objects with Gson. WithdrawRecordAdapter then shows those records. A single
 * emptyText view serves for an empty list, a server message and a network error alike. A tap on it
 * runs loadRecords again, so every failure can be retried from the same place.
 */
package com.torraria.video.home.me.withdraw;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.torraria.video.home.me.entity.RecordEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The user's withdraw records, the latest first, as the backend lists them. An empty list shows
 * a line saying so; a failed request shows the network line, and a tap on it asks again.
 */
public class CashingRecordActivity extends AppCompatActivity {

    private static final String RECORD_URL = "http://api.example/user/withdraw/list";

    private RecyclerView recordList;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashing_record);
        findViewById(R.id.record_back).setOnClickListener(v -> finish());
        recordList = findViewById(R.id.record_list);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        emptyText = findViewById(R.id.record_empty);
        emptyText.setOnClickListener(v -> loadRecords());
        loadRecords();
    }

    private void loadRecords() {
        RetrofitHttpManager.post(RECORD_URL)
                .params("yid", AccountManager.getInstance().getYid())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONArray data = json.optJSONArray("data");
                            // A code other than 1, or an answer without a data array, shows the
                            // server's message. That message may be an empty string, since
                            // optString returns one for a missing key.
                            if (json.optInt("code") != 1 || data == null) {
                                showEmpty(json.optString("message"));
                                return;
                            }
                            // The array is turned back into text so Gson can map each object onto
                            // RecordEntity's fields by name.
                            List<RecordEntity> records = new Gson().fromJson(data.toString(), new TypeToken<List<RecordEntity>>() { }.getType());
                            // A new adapter is set on each load, so a retry replaces the old rows
                            // instead of adding to them.
                            recordList.setAdapter(new WithdrawRecordAdapter(CashingRecordActivity.this, records));
                            if (records.isEmpty()) {
                                showEmpty(getString(R.string.record_empty));
                            } else {
                                // The text is hidden only when rows exist, so a message left by an
                                // earlier failed try does not stay over the list.
                                emptyText.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Malformed JSON, or a data array Gson cannot map, lands here and
                            // shows the same network line as a failed request.
                            showEmpty(getString(R.string.small_video_net_error));
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        showEmpty(getString(R.string.small_video_net_error));
                    }
                });
    }

    private void showEmpty(String text) {
        emptyText.setText(text);
        emptyText.setVisibility(View.VISIBLE);
    }
}

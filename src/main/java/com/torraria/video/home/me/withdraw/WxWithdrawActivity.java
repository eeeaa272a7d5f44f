/*
 * Collects a WeChat withdrawal. The static starter packs the amount and the backend's hints into
 * the Intent. onCreate shows them and hides the name and phone inputs that need_fields does not
 * mention. submit posts the amount, source, type and typed fields with the account's yid. The
 * submit view is disabled while a request runs and stays disabled after code 1; a failure or any
 * other code enables it again. The answer's message, or a failure line, is written into the result
 * view.
 */
package com.torraria.video.home.me.withdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.misc.ExchangeHelper;
import com.lannevel.box.stats.EventTracker;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * The WeChat withdraw form: the amount and type come from the starter, the fields the backend
 * needs (name, phone) are asked for, and the withdrawal is posted; the answer is shown below the
 * button. A reject_desc from the starter is shown instead and the form cannot be sent.
 */
public class WxWithdrawActivity extends AppCompatActivity {

    private static final String EXTRA_AMOUNT = "amount";
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_TIPS = "withdraw_tips";
    private static final String EXTRA_MUTABLE = "mutable_fields";
    private static final String EXTRA_NEED = "need_fields";
    private static final String EXTRA_REJECT = "reject_desc";

    private double amount;
    private String needFields;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView submit;
    private TextView result;

    /**
     * A null context returns without starting anything. Each value goes into its own extra:
     * onCreate reads amount, tips, need and reject back, and submit reads source and type from the
     * same Intent.
     */
    public static void startWithDrawActivity(Context context, double amount, String source, String type, String withdrawTips,
                                             String mutableFields, String needFields, String rejectDesc) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WxWithdrawActivity.class);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TIPS, withdrawTips);
        intent.putExtra(EXTRA_MUTABLE, mutableFields);
        intent.putExtra(EXTRA_NEED, needFields);
        intent.putExtra(EXTRA_REJECT, rejectDesc);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the form in the caller's
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_withdraw);
        Intent intent = getIntent();
        // A missing amount reads as 0. The amount is then formatted with Locale.US and two
        // decimals, so 1.5 shows as 1.50元 with a dot whatever the device language.
        amount = intent.getDoubleExtra(EXTRA_AMOUNT, 0);
        needFields = intent.getStringExtra(EXTRA_NEED);
        String tips = intent.getStringExtra(EXTRA_TIPS);
        String rejectDesc = intent.getStringExtra(EXTRA_REJECT);

        findViewById(R.id.withdraw_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.withdraw_amount)).setText(String.format(Locale.US, "%.2f元", amount));
        TextView tipsText = findViewById(R.id.withdraw_tips);
        tipsText.setText(tips == null ? "" : tips);
        nameEdit = findViewById(R.id.withdraw_name);
        phoneEdit = findViewById(R.id.withdraw_phone);
        // Each input is shown only when needs finds its word in need_fields. A hidden input is
        // still read in submit and sent as whatever text it holds.
        nameEdit.setVisibility(needs("name") ? View.VISIBLE : View.GONE);
        phoneEdit.setVisibility(needs("phone") ? View.VISIBLE : View.GONE);
        submit = findViewById(R.id.withdraw_submit);
        result = findViewById(R.id.withdraw_result);
        // A non-empty reject_desc takes the result line and disables submit, so the form can be
        // read but not sent.
        if (!TextUtils.isEmpty(rejectDesc)) {
            result.setText(rejectDesc);
            submit.setEnabled(false);
        }
        submit.setOnClickListener(v -> submit());

        // The page view is tracked with the starter's source, which is null if the starter passed
        // none.
        HashMap<String, String> params = new HashMap<>();
        params.put("source", intent.getStringExtra(EXTRA_SOURCE));
        EventTracker.track("u_show_withdraw_page", params);
    }

    /**
     * This is a substring test: a needFields of name,phone needs both fields, and a null
     * needFields needs neither.
     */
    private boolean needs(String field) {
        return needFields != null && needFields.contains(field);
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // Only fields that needs asks for are required. The input is trimmed first, so spaces
        // alone count as empty.
        if ((needs("name") && name.isEmpty()) || (needs("phone") && phone.isEmpty())) {
            result.setText(R.string.withdraw_fill_fields);
            return;
        }
        // The button is disabled before posting, so a second tap cannot send another withdrawal
        // while this one runs.
        submit.setEnabled(false);
        RetrofitHttpManager.post(ExchangeHelper.WITHDRAW_URL)
                .params("yid", AccountManager.getInstance().getYid())
                .params("amount", String.valueOf(amount))
                .params("source", getIntent().getStringExtra(EXTRA_SOURCE))
                .params("type", getIntent().getStringExtra(EXTRA_TYPE))
                .params("name", name)
                .params("phone", phone)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String answer) {
                        try {
                            JSONObject json = new JSONObject(answer);
                            // The server's message is shown for a granted and a refused withdrawal
                            // alike.
                            result.setText(json.optString("message"));
                            // On code 1 the account data is fetched again. The early return skips
                            // re-enabling, so the button stays off.
                            if (json.optInt("code") == 1) {
                                AccountManager.getInstance().refreshUserInfo();
                                return;
                            }
                        } catch (Exception e) {
                            // Only the JSONObject constructor can throw here, so an unparsable
                            // answer shows the failure line and falls through to re-enable the
                            // button.
                            result.setText(R.string.withdraw_failed);
                        }
                        submit.setEnabled(true);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failed request re-enables the button so the user can try again.
                        result.setText(R.string.withdraw_failed);
                        submit.setEnabled(true);
                    }
                });
    }
}

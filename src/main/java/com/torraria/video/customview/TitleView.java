package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;

import java.util.Locale;

/**
 * The quiz screens' title bar with the user's coins and cash. refreshTitle() shows the account's
 * current figures unless updates are held back with setCanUpdateCoin(false), e.g. while an answer
 * is being judged.
 */
public class TitleView extends LinearLayout {

    private final TextView coinText;
    private final TextView moneyText;
    private boolean canUpdateCoin = true;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutId(), this, true);
        coinText = findViewById(R.id.title_coin);
        moneyText = findViewById(R.id.title_money);
        refreshTitle();
    }

    protected int layoutId() {
        return R.layout.title_view;
    }

    public void setCanUpdateCoin(boolean canUpdateCoin) {
        this.canUpdateCoin = canUpdateCoin;
        // Let through again, it shows what the account holds now.
        refreshTitle();
    }

    public void refreshTitle() {
        if (!canUpdateCoin) {
            return;
        }
        AccountManager account = AccountManager.getInstance();
        coinText.setText(String.valueOf(account.getGoldCoins()));
        moneyText.setText(String.format(Locale.US, "%.2f元", account.getCashBalance()));
    }
}

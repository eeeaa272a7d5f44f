package com.torraria.video.home.joy.util;

import android.content.Context;

import com.lannevel.box.R;
import com.torraria.video.home.joy.dialog.LotteryHintDialog;

/** Helpers of the lucky-guess draw page. */
public class LotteryGuessRules {

    /** The rules of the lucky guess. */
    public static void showRules(Context context) {
        LotteryHintDialog.showText(context, context.getString(R.string.lottery_guess_rules));
    }
}

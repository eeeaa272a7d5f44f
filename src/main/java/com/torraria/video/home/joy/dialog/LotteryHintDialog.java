package com.torraria.video.home.joy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lannevel.box.R;

/** The rules of the scratch card, closed by its button. */
public class LotteryHintDialog {

    public static Dialog show(Context context) {
        return showText(context, context.getString(R.string.lottery_scratch_rules));
    }

    /** A rules dialog (layout lottery_rules_dialog) with the given text. */
    public static Dialog showText(Context context, String text) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.lottery_rules_dialog);
        ((TextView) dialog.findViewById(R.id.tv_rules)).setText(text);
        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }
}

/*
 * A progress dialog with a message line, a progress bar, a percent label and a close icon, used by
 * the video download flow. Its views are built in onCreate, which runs on the first show(). Calls
 * to setMessage before that only store the text, which initViews then applies, and calls to
 * setProgress before that are dropped.
 */
package com.torraria.video.home.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannevel.box.R;

public class VideoProgressDialog extends Dialog {

    // 消息
    private String message;
    //消息内容
    private TextView messageView;
    //控件布局
    private View contentView;
    //进度条
    private ProgressBar progressBar;
    //百分比
    private TextView percentView;
    private boolean cancelable = true;

    /**
     * cancelable is stored here and applied in initViews; false means a back press does not
     * dismiss the dialog, though the close icon still does.
     */
    public VideoProgressDialog(Context context, int themeResId, boolean cancelable) {
        super(context, themeResId);
        this.cancelable = cancelable;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initViews();
    }

    private void initViews() {
        LayoutInflater inflater = this.getLayoutInflater();
        contentView = inflater.inflate(R.layout.dialog_video_progress, null);
        this.setContentView(contentView);
        this.setCancelable(cancelable);
        messageView = contentView.findViewById(R.id.tvShow);
        progressBar = contentView.findViewById(R.id.progress);
        percentView = contentView.findViewById(R.id.tvPercentage);
        // Applies any message set before the views existed.
        messageView.setText(message);
        findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the icon goes through dismiss(), so a caller's OnDismissListener
                // also fires; VideoShareHelper disposes its pending request there.
                dismiss();
            }
        });
    }


    public void setMessage(String message) {

        this.message = message;

        if (messageView != null) {

            messageView.setText(message);
        }
    }

    public void setProgress(int progress) {

        // A value of exactly 100 closes a showing dialog; the bar and label are still updated
        // afterwards, on views that are no longer visible.
        if (progress == 100 && isShowing()) {
            dismiss();
        }

        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (percentView != null) {
            percentView.setText(progress + "%");
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();

    }
}

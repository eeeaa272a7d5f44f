package com.torraria.video.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannevel.box.R;
import com.lannevel.box.x5Webview.X5WebViewShareActivity;

/**
 * The home screen's invite button. setData takes the "update_share_stu" broadcast (its
 * "invite_url") and whether to show the first-time guide beside the button; a tap closes the
 * guide, tells the callback and opens the invite page.
 */
public class ShareView extends RelativeLayout {

    public interface OnClickCallBack {
        void onClick();
    }

    private final View guideView;
    private OnClickCallBack onClickCallBack;
    private String inviteUrl;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.share_view_layout, this, true);
        guideView = findViewById(R.id.share_guide);
        findViewById(R.id.share_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeGuide();
                if (onClickCallBack != null) {
                    onClickCallBack.onClick();
                }
                X5WebViewShareActivity.startWebViewActivity(getContext(), inviteUrl, null);
            }
        });
    }

    public void setData(Intent intent, boolean showGuide) {
        inviteUrl = intent.getStringExtra("invite_url");
        guideView.setVisibility(showGuide ? VISIBLE : GONE);
    }

    public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    public void closeGuide() {
        guideView.setVisibility(GONE);
    }
}

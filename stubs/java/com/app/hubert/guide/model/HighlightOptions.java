/* Stand-in for NewbieGuide's highlight options (com.app.hubert.guide, not served): what a tap on a highlight does. */
package com.app.hubert.guide.model;

import android.view.View;

public class HighlightOptions {

    public final View.OnClickListener onClickListener;

    private HighlightOptions(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public static class Builder {
        private View.OnClickListener onClickListener;

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public HighlightOptions build() {
            return new HighlightOptions(onClickListener);
        }
    }
}

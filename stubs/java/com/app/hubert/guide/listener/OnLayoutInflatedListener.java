/* Stand-in for NewbieGuide's layout listener (com.app.hubert.guide, not served): a page's own layout was inflated. */
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public interface OnLayoutInflatedListener {

    void onLayoutInflated(View view, Controller controller);
}

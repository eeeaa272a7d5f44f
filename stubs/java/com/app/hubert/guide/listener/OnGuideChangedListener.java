/* Stand-in for NewbieGuide's guide listener (com.app.hubert.guide, not served): a() when shown, b() when removed. */
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {

    void a(Controller controller);

    void b(Controller controller);
}

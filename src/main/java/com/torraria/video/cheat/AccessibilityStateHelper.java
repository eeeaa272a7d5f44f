/*
 * Keeps one lazily created instance that watches the system accessibility state and reports which
 * accessibility services are enabled. init binds it to the AccessibilityManager and registers it
 * as the state listener. getEnabledServicesString builds a list of enabled service ids and, as a
 * side effect, refreshes the cached count, so getEnabledServiceCount is only current right after
 * that call. Each state change schedules a delayed log of both values on the main thread.
 */
package com.torraria.video.cheat;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import com.appbox.baseutils.Logger;
import com.lannevel.box.BaseApplication;

import java.util.List;

public class AccessibilityStateHelper implements AccessibilityManager.AccessibilityStateChangeListener {

    /**
     * Count cached by the last getEnabledServicesString call; it stays 0 until that method first
     * runs.
     */
    private int enabledServiceCount;
    private AccessibilityManager accessibilityManager;
    private static AccessibilityStateHelper instance;

    private AccessibilityStateHelper() {
    }

    /**
     * Creates the instance on first use. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static AccessibilityStateHelper getInstance() {
        if (instance == null) {
            synchronized (AccessibilityStateHelper.class) {
                if (instance == null) {
                    instance = new AccessibilityStateHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Binds the manager and registers this object for state changes; getEnabledServicesString
     * calls it with the application context if it has not run yet.
     */
    public void init(Context context) {
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityManager.addAccessibilityStateChangeListener(this);
    }

    /**
     * Returns each enabled service id followed by "+", so two services a and b give "a+b+". No
     * enabled services give an empty string. Null comes back only when no AccessibilityManager
     * could be obtained, and in that case the count is also reset to 0.
     */
    public String getEnabledServicesString() {

        if (accessibilityManager == null) {
            init(BaseApplication.getContext());
        }
        if (accessibilityManager != null) {
            // FEEDBACK_ALL_MASK lists every enabled service, whatever feedback it declares.
            List<AccessibilityServiceInfo> runningServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            StringBuffer servicesName = new StringBuffer();
            if (runningServices != null) {
                for (int i = 0; i < runningServices.size(); i++) {
                    AccessibilityServiceInfo service = runningServices.get(i);

                    servicesName.append(service.getId() + "+");
                }
                // The count changes only when the list is non-null; a null list leaves the
                // previous count in place.
                enabledServiceCount = runningServices.size();
            }
            return servicesName.toString();
        }
        enabledServiceCount = 0;
        return null;
    }

    /**
     * The enabled flag is not used. One second after the change, the service list and count are
     * read on the main thread and only logged.
     */
    @Override
    public synchronized void onAccessibilityStateChanged(boolean enabled) {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("asuu", (getEnabledServicesString() + "  ：：：：：： " + getEnabledServiceCount())  + "     ");
            }
        }, 1000);

    }

    /**
     * Returns the value cached by the last getEnabledServicesString call, not a fresh count.
     */
    public int getEnabledServiceCount() {
        return enabledServiceCount;
    }
}

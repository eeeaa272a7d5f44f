/*
 * Exercises two startup calls against a local BackendServer that is started before each test and
 * stopped after it. MarketMode is observed only through its private static flags, which are read
 * by reflection. The install channel is set by writing CHANNEL metadata into the package info that
 * Robolectric's package manager hands out. RiskControl is checked by the single risk-check request
 * it posts when given the activate event.
 */
package com.lannevel.box.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.appbox.baseutils.SpUtils;
import com.lannevel.box.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartupServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Up to 500 rounds of main-looper idling and 20 ms sleeps before the final assert.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The null target works only because the field read is static.
     */
    private static boolean field(String name) throws Exception {
        Field field = MarketMode.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    /**
     * Replaces the whole metadata bundle on the live package info, so any other metadata keys are
     * dropped.
     */
    private void setChannel(String channel) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("CHANNEL", channel);
    }

    @Test
    public void marketRequestTakesItsErrorPathWithTheBlankUrl() throws Exception {
        MarketMode.requestMarketConfig();
        // The lambda cannot throw checked exceptions, so a failed reflective read counts as not
        // finished yet.
        waitFor(() -> {
            try {
                return field("httpFinished");
            } catch (Exception e) {
                return false;
            }
        });
        // The blank URL fails; the error path keeps market mode on and never activates the app wall.
        assertTrue(field("isMarketMode"));
        assertFalse(SpUtils.getBoolean("file_user_data", "key_home_app_wall_activation", false));

        // With the channel set, the second request turns market mode off synchronously, since it
        // is asserted with no wait.
        setChannel("xiaomi");
        MarketMode.requestMarketConfig();
        assertFalse(field("isMarketMode"));
    }

    @Test
    public void riskControlPostsTheBlackBoxToTheRiskCheck() throws Exception {
        // An empty event posts nothing; only the activate event leads to the one risk-check call.
        RiskControl.initFraudAgent(app, "");
        RiskControl.initFraudAgent(app, RiskControl.activateEvent);
        waitFor(() -> backend.calls("tongdun_risk_check").size() == 1);
        BackendServer.Call call = backend.calls("tongdun_risk_check").get(0);
        assertFalse(RiskControl.blackBox.isEmpty());
        // The posted black_box must equal the non-empty value RiskControl keeps in its static
        // field.
        assertEquals(RiskControl.blackBox, call.params.get("black_box"));
        assertEquals("activate", call.params.get("tongdun_info"));
        // The 200 ms sleep gives any second post time to arrive before the count is checked again.
        Thread.sleep(200);
        assertEquals(1, backend.calls("tongdun_risk_check").size());
    }
}

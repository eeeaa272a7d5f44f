package com.torraria.video.cheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannevel.box.R;
import com.lannevel.box.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CheatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh server for each test means each test sees only the calls it caused.
     */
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
     * Polls at most 500 times with a 20 ms sleep between rounds, about ten seconds in all. Each
     * round drains the main looper so that callbacks from background network work can run. The
     * final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Keeps only the stats/event calls whose event parameter is cheating_user_status. Their params
     * field is itself a JSON string and is parsed into an object, in the order the backend
     * received the calls.
     */
    private List<JSONObject> statusEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (BackendServer.Call call : backend.calls("stats/event")) {
            if ("cheating_user_status".equals(call.params.get("event"))) {
                events.add(new JSONObject(call.params.get("params")));
            }
        }
        return events;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void reportStatusSendsOneEventWhoseFieldsFollowTheChecks() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A light sensor is registered before the first report, and with it in place every flag of
        // that report reads "false".
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));

        CheatingCheckUtils.reportStatus();
        waitFor(() -> backend.calls("stats/event").stream().anyMatch(c -> "cheating_user_status".equals(c.params.get("event"))));
        JSONObject clean = statusEvents().get(0);
        assertEquals("false", clean.getString("isRoot"));
        assertEquals("false", clean.getString("isEmulator"));
        assertEquals("false", clean.getString("isXposedExistAndDisableIt"));
        assertEquals("false", clean.getString("isHook"));
        // No accessibility service is enabled in this test, so serviceCounts reads "0".
        assertEquals("0", clean.getString("serviceCounts"));

        // The two installed packages, together with ro.kernel.qemu set to 1, turn all four flags
        // to "true" in the second report.
        install("eu.chainfire.supersu");
        install("de.robv.android.xposed.installer");
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        CheatingCheckUtils.reportStatus();
        waitFor(() -> {
            try {
                return statusEvents().size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        // The extra 200 ms sleep and the recount check that one reportStatus call sends exactly
        // one event, with no late duplicate arriving.
        Thread.sleep(200);
        assertEquals(2, statusEvents().size());
        JSONObject flagged = statusEvents().get(1);
        assertEquals("true", flagged.getString("isRoot"));
        assertEquals("true", flagged.getString("isEmulator"));
        assertEquals("true", flagged.getString("isXposedExistAndDisableIt"));
        assertEquals("true", flagged.getString("isHook"));
    }

    @Test
    public void accessibilityHelperListsAnEnabledService() {
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        service.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        service.setComponentName(new ComponentName("com.auto.clicker", "com.auto.clicker.ClickService"));
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(service));

        AccessibilityStateHelper helper = AccessibilityStateHelper.getInstance();
        // Each enabled service is written as its short flattened component name followed by a plus
        // sign, so one service gives "com.auto.clicker/.ClickService+" and a count of 1.
        assertEquals("com.auto.clicker/.ClickService+", helper.getEnabledServicesString());
        assertEquals(1, helper.getEnabledServiceCount());
    }

    @Test
    public void notificationButtonsSendTheBroadcastsTheReceiverHandles() {
        // Both the flash feature and camera 0 must exist before the notification is built, because
        // the lighting button drives the torch through CameraManager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        NotificationUtils.createNotification(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 1 and carries the ongoing flag, so it cannot be
        // swiped away.
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Applying the RemoteViews yields a real view, so performClick fires the pending intents
        // set on its buttons. Draining the looper then lets their handling run.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        view.findViewById(R.id.lay_lighting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Flashlight.isTorchOn());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The notification is posted again once the torch is on, so the lighting icon is read from
        // a fresh apply of the updated content view rather than from the first view.
        View updated = shadowOf(manager).getNotification(1).contentView.apply(app, new FrameLayout(app));
        ImageView icon = updated.findViewById(R.id.img_lighting);
        assertEquals(R.drawable.ic_notification_lighting, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The home button starts HomeActivity by class name and carries the action extra
        // action_start_home.
        view.findViewById(R.id.lay_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.torraria.video.home.HomeActivity", home.getComponent().getClassName());
        assertEquals("action_start_home", home.getStringExtra("action"));

        // A second tap on the same lighting button turns the torch back off, so the button
        // toggles.
        view.findViewById(R.id.lay_lighting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Flashlight.isTorchOn());
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOffAndReportsItsState() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        // Without FEATURE_CAMERA_FLASH, turnOn leaves the torch off and only shows a toast, even
        // though camera 0 exists.
        Flashlight.turnOn();
        assertFalse(Flashlight.isTorchOn());
        assertEquals("该设备没有闪光灯", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Flashlight.turnOn();
        assertTrue(Flashlight.isTorchOn());
        // Both after turnOn and after turnOff, isTorchOn matches the torch mode of camera 0.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        Flashlight.turnOff();
        assertFalse(Flashlight.isTorchOn());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }
}

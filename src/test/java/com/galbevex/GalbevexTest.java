/*
 * Robolectric tests of one utility each: a RulerView is measured, laid out and drawn into a
 * bitmap; ClipboardUtil is checked through the system clipboard; HttpUtil fetches from a local
 * BackendServer and from a port nothing listens on; WeatherParser maps a nested JSON document and
 * returns null on bad input; FlashlightUtil switches the torch of a shadowed camera. HttpUtil's
 * callbacks are turned into a CompletableFuture so the test thread can block on the answer with a
 * timeout. The tests share only the application context.
 */
package com.galbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.galbevex.ruler.RulerView;
import com.galbevex.util.ClipboardUtil;
import com.galbevex.util.HttpUtil;
import com.galbevex.util.flashlight.FlashlightUtil;
import com.galbevex.util.parse.WeatherParser;
import com.galbevex.weather.Weather;
import com.lannevel.box.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class GalbevexTest {

    /**
     * The Robolectric application, used to build the view, to look up the clipboard and camera
     * services, and to pass to FlashlightUtil.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rulerDrawsItsTicksAtTheGivenSize() {
        // Each setter returns the ruler, so the whole setup is one chained expression that ends in
        // the RulerView.
        RulerView ruler = new RulerView(context, null).setTicks(10, 20).setTickLength(5).setLabelSize(12);
        // With EXACTLY specs of 200 by 400, the measured size must come back as exactly those
        // numbers, which the two assertions below check.
        ruler.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        ruler.layout(0, 0, 200, 400);
        assertEquals(200, ruler.getMeasuredWidth());
        assertEquals(400, ruler.getMeasuredHeight());
        // The bitmap is the size of the laid-out view; refresh runs before draw, and the test
        // passes if drawing onto that canvas does not throw.
        Bitmap bitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        ruler.refresh();
        ruler.draw(new Canvas(bitmap));
    }

    @Test
    public void clipboardUtilCopiesText() {
        // The util takes no context, so it reaches the clipboard on its own; the test reads the
        // copy back from the first item of the primary clip.
        ClipboardUtil.copyToClipboard("42 km");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("42 km", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void httpUtilFetchesABodyAndReportsAClosedPort() throws Exception {
        // The backend is stopped in finally, so a failed assertion does not leave it running for
        // later tests.
        BackendServer backend = BackendServer.start();
        try {
            // The weather route answers with the body "sunny", which fetch must deliver within 10
            // seconds.
            backend.on("weather", call -> "sunny");
            assertEquals("sunny", fetch(backend.url() + "/weather").get(10, TimeUnit.SECONDS));
        } finally {
            backend.stop();
        }
        int closed;
        // Binding port 0 lets the OS pick a free port; closing the socket at once leaves a port
        // with no listener, so the request fails to connect and onFailure completes the future
        // with "failed".
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("failed", fetch("http://127.0.0.1:" + closed + "/weather").get(10, TimeUnit.SECONDS));
    }

    /**
     * Bridges HttpUtil's callback to a future: onFailure completes it with "failed", onResponse
     * with the body text, so one helper serves both the success and the failure case.
     */
    private static CompletableFuture<String> fetch(String url) {
        CompletableFuture<String> result = new CompletableFuture<>();
        HttpUtil.fetch(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.complete("failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                result.complete(response.body().string());
            }
        });
        return result;
    }

    @Test
    public void weatherParserMapsTheFirstPlaceAndRejectsBadJson() {
        // The parser reads the first element of the HeWeather array and maps nested keys onto
        // fields: basic.city to basic.cityName, basic.id to basic.weatherId, aqi.city.aqi,
        // now.cond.txt to now.more.text and daily_forecast to forecastList.
        Weather weather = WeatherParser.parseWeather("{\"HeWeather\":[{\"status\":\"ok\","
                + "\"basic\":{\"city\":\"Hangzhou\",\"id\":\"CN101210101\",\"update\":{\"loc\":\"2026-12-16 09:00\"}},"
                + "\"aqi\":{\"city\":{\"aqi\":\"61\",\"pm25\":\"40\"}},"
                + "\"now\":{\"tmp\":\"8\",\"cond\":{\"txt\":\"Cloudy\"}},"
                + "\"daily_forecast\":[{\"date\":\"2026-12-17\",\"tmp\":{\"max\":\"12\",\"min\":\"3\"}}]}]}");
        assertNotNull(weather);
        assertEquals("Hangzhou", weather.basic.cityName);
        assertEquals("CN101210101", weather.basic.weatherId);
        assertEquals("61", weather.aqi.city.aqi);
        assertEquals("Cloudy", weather.now.more.text);
        assertEquals("12", weather.forecastList.get(0).temperature.max);
        // An empty HeWeather array and text that is not JSON both come back as null rather than an
        // exception.
        assertNull(WeatherParser.parseWeather("{\"HeWeather\":[]}"));
        assertNull(WeatherParser.parseWeather("not json"));
    }

    @Test
    public void flashlightUtilTurnsTheTorchOnAndOff() throws Exception {
        // Camera "0" is registered on the shadow CameraManager with characteristics that report a
        // flash, so the util has a torch to switch; getTorchMode reads back the state it set.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(manager).addCamera("0", characteristics);
        // The same false argument goes to both calls; the torch must be on after the first and off
        // after the second.
        FlashlightUtil.setFlashlight(context, false);
        assertTrue(shadowOf(manager).getTorchMode("0"));
        FlashlightUtil.stopFlashlight(false);
        assertFalse(shadowOf(manager).getTorchMode("0"));
    }
}

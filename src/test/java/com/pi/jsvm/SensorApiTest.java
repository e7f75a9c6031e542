package com.pi.jsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pi.api.device.Accelerometer;
import com.pi.api.device.DeviceMotion;
import com.pi.api.device.Gyroscope;
import com.pi.webview.WebViewProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The sensor api classes as a page drives them: register, sensor events answered as JSON, unregister. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadowWebView.class)
public class SensorApiTest {
    private Page page;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        page = new Page();
        sensors = shadowOf((SensorManager) page.activity.getSystemService(Context.SENSOR_SERVICE));
    }

    private Sensor add(int type) {
        // A sensor must be added before register. Without one, register answers code 2, as
        // aMissingSensorAnswersCode2 shows.
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        // Reaches only listeners registered for this sensor. The idle then runs the work that
        // answers the page.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        Page.idle();
    }

    /** A call without a callback (listener id 0), as the page makes for unregister. */
    private void call(String className, String method, int id) {
        ((WebViewProxy) page.shadow().getJavascriptInterface("JSBridge")).postMessage(className, method, id, 0, "[]");
    }

    private JSONObject reading(int listener) throws Exception {
        Page.Answer answer = page.answerFor(listener);
        // Code 0 is a success answer.
        assertEquals(0, answer.code());
        return answer.data().getJSONObject(0);
    }

    @Test
    public void accelerometerSendsXyzUntilUnregistered() throws Exception {
        Sensor sensor = add(Sensor.TYPE_ACCELEROMETER);
        int id = page.create("Accelerometer");
        int listener = page.post("Accelerometer", "register", id, "[\"game\"]");
        send(sensor, 1.5f, -2f, 9.8f);
        JSONObject xyz = reading(listener);
        assertEquals(1.5, xyz.getDouble("x"), 1e-6);
        assertEquals(-2, xyz.getDouble("y"), 1e-6);
        assertEquals(9.8, xyz.getDouble("z"), 1e-6);

        call("Accelerometer", "unregister", id);
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void compassSendsDirectionWithTheLastAccuracy() throws Exception {
        Sensor sensor = add(Sensor.TYPE_ORIENTATION);
        int id = page.create("Compass");
        int listener = page.post("Compass", "register", id, "[]");
        send(sensor, 123f, 0f, 0f);
        JSONObject first = reading(listener);
        assertEquals(123, first.getDouble("direction"), 1e-6);
        // Before any accuracy change, a reading carries "unknow".
        assertEquals("unknow", first.getString("accuracy"));

        // Only the compass is registered, so index 0 is its listener. The next reading carries the
        // accuracy last reported.
        SensorEventListener compass = sensors.getListeners().get(0);
        compass.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        send(sensor, 45f, 0f, 0f);
        JSONObject second = reading(listener);
        assertEquals(45, second.getDouble("direction"), 1e-6);
        assertEquals("high", second.getString("accuracy"));
    }

    @Test
    public void deviceMotionTurnsAccelerometerAndMagnetometerIntoDegrees() throws Exception {
        Sensor gravity = add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = add(Sensor.TYPE_MAGNETIC_FIELD);
        int id = page.create("DeviceMotion");
        int listener = page.post("DeviceMotion", "register", id, "[\"ui\"]");
        // One listener serves both sensors.
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), gravity));
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), magnetic));

        // Gravity magnitude is 9.81. 4.905 / 9.81 = 0.5 gives the asserted 30 degrees, and
        // atan(4.905 / 6.937) = atan(0.707) gives 35.26.
        send(gravity, -4.905f, -4.905f, 6.937f);
        // The gravity-only answer is taken here, so the next wait gets the one sent after the
        // magnetic event.
        reading(listener); // each event of either sensor is answered
        send(magnetic, 22f, 0f, -40f);
        // Tilted: azimuth 167.25, pitch 30, roll 35.26 degrees, sent as alpha, beta, gamma.
        JSONObject angles = reading(listener);
        assertEquals(167.25, angles.getDouble("alpha"), 0.01);
        assertEquals(30, angles.getDouble("beta"), 0.01);
        assertEquals(35.26, angles.getDouble("gamma"), 0.01);
    }

    @Test
    public void aNullIntervalRegistersAtTheNormalRate() {
        Sensor gravity = add(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = add(Sensor.TYPE_GYROSCOPE);
        Sensor magnetic = add(Sensor.TYPE_MAGNETIC_FIELD);
        IApiContext context = () -> page.activity;
        // Calls the api classes directly with a null interval, outside the bridge.
        new Accelerometer(context).register(result -> { }, null);
        new Gyroscope(context).register(result -> { }, null);
        new DeviceMotion(context).register(result -> { }, null);
        // Three listeners, one per object; DeviceMotion's single listener covers both
        // accelerometer and magnetic field.
        assertEquals(3, sensors.getListeners().size());
        for (Sensor sensor : new Sensor[] {gravity, gyro, magnetic}) {
            assertTrue(sensors.getListeners().stream().anyMatch(l -> sensors.hasListener(l, sensor)));
        }
    }

    @Test
    public void deviceOrientationReportsSnappedChangesAfterTheFirst() throws Exception {
        Sensor sensor = add(Sensor.TYPE_ACCELEROMETER); // OrientationEventListener looks it up when created
        int id = page.create("DeviceOrientation");
        int listener = page.post("DeviceOrientation", "register", id, "[]");
        send(sensor, 0f, 9.8f, 0f);  // upright: 0 degrees, the baseline, not reported
        send(sensor, 7f, 7f, 0f);    // 45 degrees: between zones, ignored
        send(sensor, 9.8f, 0f, 0f);  // on its side: 270 degrees
        // Accepts any answer, so getting landscape first proves the upright and 45-degree events
        // answered nothing.
        Page.Answer first = page.await(a -> true);
        assertEquals(listener, first.args.get(0));
        assertEquals("landscape", first.data().getString(0));
        send(sensor, -9.8f, 0f, 0f); // the other side: 90 degrees
        assertEquals("landscapeReverse", page.answerFor(listener).data().getString(0));

        call("DeviceOrientation", "unregister", id);
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void gyroscopeSendsXyz() throws Exception {
        Sensor sensor = add(Sensor.TYPE_GYROSCOPE);
        int id = page.create("Gyroscope");
        int listener = page.post("Gyroscope", "register", id, "[\"normal\"]");
        send(sensor, 0.1f, 0.2f, -0.3f);
        JSONObject xyz = reading(listener);
        assertEquals(0.1, xyz.getDouble("x"), 1e-6);
        assertEquals(0.2, xyz.getDouble("y"), 1e-6);
        assertEquals(-0.3, xyz.getDouble("z"), 1e-6);
    }

    @Test
    public void aMissingSensorAnswersCode2() throws Exception {
        for (String name : new String[] {"Accelerometer", "Compass", "Gyroscope"}) {
            int id = page.create(name);
            // Compass register takes no interval argument.
            Page.Answer answer = page.answerFor(page.post(name, "register", id, name.equals("Compass") ? "[]" : "[\"game\"]"));
            assertEquals(name, 2, answer.code());
            assertEquals("获取传感器失败", answer.data().getString(0));
        }
        // A failed register leaves no listener behind.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void aSecondRegisterReplacesTheFirstAndUnregisterWorksWithoutRegister() throws Exception {
        Sensor sensor = add(Sensor.TYPE_GYROSCOPE);
        int id = page.create("Gyroscope");
        // Listener id 0. An error here would be the first script taken by the wait below, and
        // assertFalse would fail.
        call("Gyroscope", "unregister", id); // never registered: no error reaches the page
        page.post("Gyroscope", "register", id, "[\"game\"]");
        int second = page.post("Gyroscope", "register", id, "[\"game\"]");
        send(sensor, 1f, 1f, 1f);
        // The first answer of any kind must belong to the second register; the first register's
        // listener is not answered.
        Page.Answer answer = page.await(a -> true);
        assertFalse(answer.isError());
        assertEquals(second, answer.args.get(0));

        call("Gyroscope", "unregister", id);
        // Only one registration is left after the replacement, and unregister removes it.
        assertTrue(sensors.getListeners().isEmpty());
    }
}

/*
 * Derives device orientation angles from the accelerometer and the magnetometer and streams them
 * to one callback. register attaches one listener to both sensors at the chosen rate. Each event
 * refreshes that sensor's latest reading, then updateOrientationAngles combines both into azimuth,
 * pitch and roll in degrees. These are written into one reused MotionData and delivered in the
 * same reused PiResult. unregister clears the callback and detaches the listener from both
 * sensors.
 */
package com.pi.api.device;

import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pi.jsvm.IApiContext;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

public class DeviceMotion {
  private final IApiContext mApiContext;
  private SensorManager mSm;
  private final MotionData mMotionData = new MotionData();
  private final PiResult<MotionData> result = new PiResult<>(PiResult.PI_OK, mMotionData);
  private PiCallback<MotionData> mCb;

  /**
   * Holds the latest reading from each sensor. Each event overwrites only its own array, so the
   * angles combine the newest value of one sensor with the last seen value of the other, or with
   * zeros before that sensor has reported.
   */
  private final float[] accelerometerReading = new float[3];
  private final float[] magnetometerReading = new float[3];

  /**
   * Scratch buffers are reused on every event: a 3x3 rotation matrix and three angles, first in
   * radians and then overwritten in place with degrees.
   */
  private final float[] rotationMatrix = new float[9];
  private final float[] orientationAngles = new float[3];

  private final SensorEventListener listener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      if (mCb != null) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
          System.arraycopy(event.values, 0, accelerometerReading, 0, accelerometerReading.length);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
          System.arraycopy(event.values, 0, magnetometerReading, 0, magnetometerReading.length);
        }

        // Recomputed for events from either sensor, so the callback fires for accelerometer and
        // magnetometer events alike.
        updateOrientationAngles();

        // getOrientation fills azimuth, pitch, roll in that order; they go to alpha, beta and
        // gamma respectively.
        mMotionData.alpha = orientationAngles[0];
        mMotionData.beta = orientationAngles[1];
        mMotionData.gamma = orientationAngles[2];

        mCb.on(result);
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
  };

  public DeviceMotion(IApiContext apiContext) {
    mApiContext = apiContext;
  }

  /**
   * 注册加速度计和磁场传感器
   *
   * @param interval game | ui | normal
   */
  public void register(PiCallback<MotionData> cb, String interval) {
    if (cb == null) return;

    mCb = cb;

    if (mSm == null) {
      mSm = (SensorManager) mApiContext.getActivity().getSystemService(Service.SENSOR_SERVICE);
    }

    if (mSm != null) {
      int speed = SensorManager.SENSOR_DELAY_NORMAL;
      // Unknown or null values fall back to normal.
      switch (interval == null ? "normal" : interval) {
        case "game":
          speed = SensorManager.SENSOR_DELAY_GAME;
          break;

        case "ui":
          speed = SensorManager.SENSOR_DELAY_UI;
          break;

        case "normal":
          speed = SensorManager.SENSOR_DELAY_NORMAL;
          break;
      }

      Sensor accelerometersensor = mSm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if (accelerometersensor != null) {
        // Each sensor is registered independently. A missing one is skipped without reporting
        // failure, and if both are missing register still returns with no events to follow.
        mSm.registerListener(listener, accelerometersensor, speed);
      }

      Sensor magneticsensor = mSm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
      if (magneticsensor != null) {
        mSm.registerListener(listener, magneticsensor, speed);
      }
      return;
    }
    cb.on(new PiResult<>(PiResult.PI_FAIL, "获取传感器失败"));
  }

  public void unregister() {
    mCb = null;
    if (mSm == null) {
      mSm = (SensorManager) mApiContext.getActivity().getSystemService(Service.SENSOR_SERVICE);
    }
    if (mSm != null) {
      mSm.unregisterListener(listener);
    }
  }

  private void updateOrientationAngles() {
    // No inclination matrix is needed, so null is passed. The boolean result is not checked, so
    // the angles come from whatever rotationMatrix holds after the call.
    SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);
    SensorManager.getOrientation(rotationMatrix, orientationAngles);
    // Converts each angle from radians to degrees; for example, an azimuth of 1.5708 rad becomes
    // about 90.0.
    orientationAngles[0] = (float) Math.toDegrees(orientationAngles[0]);
    orientationAngles[1] = (float) Math.toDegrees(orientationAngles[1]);
    orientationAngles[2] = (float) Math.toDegrees(orientationAngles[2]);
  }

  public static class MotionData {
    public float alpha;
    public float beta;
    public float gamma;
  }
}

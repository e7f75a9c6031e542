/*
 * Streams accelerometer readings from Android's SensorManager to one callback. register stores the
 * callback, fetches the SensorManager on first use, picks a sampling rate and attaches the shared
 * listener. Each sensor event copies the three axis values into one reused AccelerometerData and
 * passes the same reused PiResult to the callback. unregister clears the callback and detaches the
 * listener.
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

public class Accelerometer {
  private final IApiContext mApiContext;
  private SensorManager mSm;
  private final AccelerometerData mAccelerometerData = new AccelerometerData();
  /**
   * result wraps mAccelerometerData once, so every callback receives the same objects; a caller
   * that keeps a reading must copy its fields before the next event overwrites them.
   */
  private final PiResult<AccelerometerData> result = new PiResult<>(PiResult.PI_OK, mAccelerometerData);
  private PiCallback<AccelerometerData> mCb;

  private final SensorEventListener listener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      // Events that arrive after unregister has cleared mCb are dropped here.
      if (mCb != null) {
        mAccelerometerData.x = event.values[0];
        mAccelerometerData.y = event.values[1];
        mAccelerometerData.z = event.values[2];

        mCb.on(result);
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };

  public Accelerometer(IApiContext apiContext) {
    mApiContext = apiContext;
  }

  /**
   * 开启加速计传感器监听
   *
   * @param interval game | ui | normal
   */
  public void register(PiCallback<AccelerometerData> cb, String interval) {
    // With a null callback nothing is registered and no failure is reported.
    if (cb == null) return;

    mCb = cb;

    if (mSm == null) {
      mSm = (SensorManager) mApiContext.getActivity().getSystemService(Service.SENSOR_SERVICE);
    }

    if (mSm != null) {
      Sensor accelerometerSensor = mSm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if (accelerometerSensor != null) {
        int speed = SensorManager.SENSOR_DELAY_NORMAL;
        // An interval other than game, ui or normal, or none at all, keeps the normal rate.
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

        mSm.registerListener(listener, accelerometerSensor, speed);
        return;
      }
    }

    // Reached when the SensorManager or the default accelerometer is unavailable; the failure
    // result carries a message instead of data.
    cb.on(new PiResult<>(PiResult.PI_FAIL, "获取传感器失败"));
  }

  public void unregister() {
    // Clearing the callback first makes the listener ignore any event delivered before
    // unregistration takes effect.
    mCb = null;
    if (mSm == null) {
      mSm = (SensorManager) mApiContext.getActivity().getSystemService(Service.SENSOR_SERVICE);
    }
    if (mSm != null) {
      mSm.unregisterListener(listener);
    }
  }

  public static class AccelerometerData {
    public float x;
    public float y;
    public float z;
  }
}

/*
 * Streams gyroscope readings to one callback. register stores the callback, fetches the
 * SensorManager on first use, chooses a sampling rate from interval and attaches the listener.
 * Each event copies the three rotation rates into one reused Data object and hands the same reused
 * PiResult to the callback, so a reading must be copied to be kept. unregister clears the callback
 * and detaches the listener.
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

public class Gyroscope {
  private final IApiContext mApiContext;
  private SensorManager mSm;
  private final Data mData = new Data();
  private final PiResult<Data> result = new PiResult<>(PiResult.PI_OK, mData);
  private PiCallback<Data> mCb;

  private final SensorEventListener listener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      if (mCb != null) {
        // Gyroscope values are rates of rotation around the x, y and z axes, in radians per
        // second.
        mData.x = event.values[0];
        mData.y = event.values[1];
        mData.z = event.values[2];

        mCb.on(result);
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };

  public Gyroscope(IApiContext apiContext) {
    mApiContext = apiContext;
  }

  /**
   * 开启陀螺仪传感器监听
   *
   * @param interval game | ui | normal
   */
  public void register(PiCallback<Data> cb, String interval) {
    // A null callback returns without registering anything or reporting failure.
    if (cb == null) return;
    mCb = cb;
    if (mSm == null) {
      mSm = (SensorManager) mApiContext.getActivity().getSystemService(Service.SENSOR_SERVICE);
    }
    if (mSm != null) {
      Sensor gyroscopeSensor = mSm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
      if (gyroscopeSensor != null) {
        int speed = SensorManager.SENSOR_DELAY_NORMAL;
        // An unknown or null interval uses the normal rate.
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

        mSm.registerListener(listener, gyroscopeSensor, speed);
        return;
      }
    }

    // Reached when no SensorManager or gyroscope sensor is available; the failure result carries
    // only a message.
    cb.on(new PiResult<>(PiResult.PI_FAIL, "获取传感器失败"));
  }

  public void unregister() {
    // Cleared before detaching, so the listener ignores any event delivered in between.
    mCb = null;
    if (mSm == null) {
      mSm = (SensorManager) mApiContext.getActivity().getSystemService(Service.SENSOR_SERVICE);
    }
    if (mSm != null) {
      mSm.unregisterListener(listener);
    }
  }

  public static class Data {
    public float x;
    public float y;
    public float z;
  }
}

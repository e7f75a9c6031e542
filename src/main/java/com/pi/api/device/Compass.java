/*
 * Streams compass headings from Android's orientation sensor to one callback. register stores the
 * callback, fetches the SensorManager on first use and attaches the listener at the normal rate.
 * Each event writes the heading into one reused CompassData and passes the same reused PiResult
 * on. Accuracy changes only update the stored accuracy text, which the callback sees with the next
 * heading.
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

public class Compass {
  private final IApiContext mApiContext;
  private SensorManager mSm;
  private final CompassData mCompassData = new CompassData();
  private final PiResult<CompassData> result = new PiResult<>(PiResult.PI_OK, mCompassData);
  private PiCallback<CompassData> mCb;
  private final SensorEventListener listener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      if (mCb != null) {
        // For the orientation sensor, values[0] is the azimuth in degrees from magnetic north.
        mCompassData.direction = event.values[0];
        mCb.on(result);
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
      // Maps the sensor status constant to a text label; anything unmatched becomes "unknow", the
      // same as the initial value.
      switch (accuracy) {
        case SensorManager.SENSOR_STATUS_NO_CONTACT:
          mCompassData.accuracy = "no-contact";
          break;

        case SensorManager.SENSOR_STATUS_UNRELIABLE:
          mCompassData.accuracy = "unreliable";
          break;

        case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
          mCompassData.accuracy = "low";
          break;

        case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
          mCompassData.accuracy = "medium";
          break;

        case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
          mCompassData.accuracy = "high";
          break;

        default:
          mCompassData.accuracy = "unknow";
          break;
      }
    }
  };

  public static class CompassData {
    public float direction;
    /**
     * Stays "unknow" until the first onAccuracyChanged call sets a label.
     */
    public String accuracy = "unknow";
  }

  public Compass(IApiContext apiContext) {
    mApiContext = apiContext;
  }

  /**
   * 开启罗盘传感器监听
   */
  public void register(PiCallback<CompassData> cb) {
    if (cb == null) return;

    mCb = cb;

    if (mSm == null) {
      mSm = (SensorManager) mApiContext.getActivity().getSystemService(Service.SENSOR_SERVICE);
    }

    if (mSm != null) {
      Sensor sensor = mSm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      if (sensor != null) {
        mSm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        return;
      }
    }

    // Reached when the SensorManager or the orientation sensor is unavailable; mCb has already
    // been set by then.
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
}

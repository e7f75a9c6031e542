/*
 * Turns raw rotation degrees from OrientationEventListener into named screen orientations for one
 * callback. The constructor builds the listener; register stores the callback and enables the
 * listener, and unregister clears the callback and disables it. Readings are snapped to 0, 90 or
 * 270, and a name is reported only when the snapped value changes.
 */
package com.pi.api.device;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.pi.jsvm.IApiContext;
import com.pi.util.AppUtil;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

public class DeviceOrientation {
  private final IApiContext mApiContext;
  private final OrientationEventListener mOrientationEventListener;
  private PiCallback<String> mCb;
  /**
   * -1 means no snapped value yet, so the first snapped reading only sets a baseline and fires
   * nothing. unregister does not reset it, so after re-registering only a change from the last
   * value seen fires.
   */
  private int mOldOrientation = -1;
  /**
   * Half-width of the window around each target angle, with the bounds excluded: 350 snaps to 0
   * and 80 snaps to 90, while 345 and 75 fall outside and are ignored.
   */
  private static final int sOffset = 15;

  public DeviceOrientation(IApiContext apiContext) {
    mApiContext = apiContext;
    mOrientationEventListener = new OrientationEventListener(AppUtil.getApp(), SensorManager.SENSOR_DELAY_NORMAL) {
      @Override
      public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN is reported when the device lies too flat for its rotation to be
        // determined.
        if (orientation == ORIENTATION_UNKNOWN) return;
        int newOrientation;

        if (orientation > (360 - sOffset) || orientation < sOffset) {
          newOrientation = 0;
        } else if (orientation > (90 - sOffset) && orientation < (90 + sOffset)) {
          newOrientation = 90;
        } else if (orientation > (270 - sOffset) && orientation < (270 + sOffset)) {
          newOrientation = 270;
        } else {
          return;
        }

        if (mOldOrientation != newOrientation) {
          if (mOldOrientation != -1 && mCb != null) {
            String orientationName = null;
            switch (newOrientation) {
              case 0:
                orientationName = "portrait";
                break;
              case 90:
                orientationName = "landscapeReverse";
                break;
              case 180:
                orientationName = "portraitReverse";
                break;
              case 270:
                orientationName = "landscape";
                break;
            }
            mCb.on(new PiResult<>(PiResult.PI_OK, null, orientationName));
          }
          mOldOrientation = newOrientation;
        }
      }
    };
  }

  /**
   * 开启设备方向的监听
   */
  public void register(PiCallback<String> cb) {
    mCb = cb;
    mOrientationEventListener.enable();
  }

  public void unregister() {
    mCb = null;
    mOrientationEventListener.disable();
  }
}

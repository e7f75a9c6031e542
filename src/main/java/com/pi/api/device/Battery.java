/*
 * Reports battery level and charging state to callbacks, either once or as ongoing updates.
 * getLevel and isCharging read the sticky battery-changed broadcast directly. registerBatteryLevel
 * and registerBatteryCharge store a callback under a fixed key in mCallbackMap. One shared
 * BatteryBroadcastReceiver is registered when the first listener arrives and unregistered when the
 * map empties; it routes level and power broadcasts to the matching callback.
 */
package com.pi.api.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.blankj.utilcode.util.LogUtils;
import com.pi.jsvm.IApiContext;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;
import java.util.Map;

public class Battery {
  private final IApiContext mApiContext;
  private final String BATTERY_LEVEL = "BatteryLevel";
  private final String BATTERY_CHARGE = "BatteryCharge";
  /**
   * Holds at most one callback per key, so registering again under the same key replaces the
   * earlier callback.
   */
  private Map<String, PiCallback> mCallbackMap = new HashMap<>();
  private BatteryBroadcastReceiver mBatteryBroadcastReceiver;

  private class BatteryBroadcastReceiver extends BroadcastReceiver {
    /**
     * Starts at 0, so an update whose percent is 0 is not delivered until the percent has first
     * been something else.
     */
    private int lastPercent;

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) return;
      PiCallback cb;
      String action = intent.getAction();
      switch (action) {
        case Intent.ACTION_BATTERY_CHANGED:
          cb = mCallbackMap.get(BATTERY_LEVEL);
          if (cb != null) {
            int rawlevel = intent.getIntExtra("level", 1);
            int scale = intent.getIntExtra("scale", 100);
            // Integer percent of the reported scale: level 45 with scale 100 gives 45, and level 3
            // with scale 4 gives 300 / 4 = 75.
            int percent = rawlevel * 100 / scale;
            // Only a changed percent is forwarded; repeated broadcasts with the same percent are
            // dropped.
            if (percent != lastPercent) {
              lastPercent = percent;
              cb.on(new PiResult<>(PiResult.PI_OK, new BatteryLevel(rawlevel, scale, percent)));
            }
          }
          return;

        case Intent.ACTION_POWER_CONNECTED:
          cb = mCallbackMap.get(BATTERY_CHARGE);
          if (cb != null) {
            cb.on(new PiResult<>(PiResult.PI_OK, true));
          }
          return;

        case Intent.ACTION_POWER_DISCONNECTED:
          cb = mCallbackMap.get(BATTERY_CHARGE);
          if (cb != null) {
            cb.on(new PiResult<>(PiResult.PI_OK, false));
          }
          return;
      }
    }
  }

  public class BatteryLevel {
    public int level;
    public int scale;
    public int percent;

    private BatteryLevel(int level, int scale, int percent) {
      this.level = level;
      this.scale = scale;
      this.percent = percent;
    }
  }

  public Battery(IApiContext apiContext) {
    mApiContext = apiContext;
  }

  /**
   * 获取电量
   */
  public void getLevel(PiCallback<BatteryLevel> cb) {
    if (cb == null) return;

    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Passing a null receiver registers nothing and just returns the last sticky battery-changed
    // intent, giving the current values at once.
    Intent intent = mApiContext.getActivity().registerReceiver(null, filter);

    int rawlevel = intent.getIntExtra("level", 1);
    int scale = intent.getIntExtra("scale", 100);
    int percent = rawlevel * 100 / scale;
    cb.on(new PiResult<>(PiResult.PI_OK, new BatteryLevel(rawlevel, scale, percent)));
  }

  /**
   * 判断是否在充电
   */
  public void isCharging(PiCallback<Boolean> cb) {
    if (cb == null) return;

    // Are we charging / charged?
    boolean isCharging;
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent intent = mApiContext.getActivity().registerReceiver(null, filter);

    // How are we charging?
    int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    // EXTRA_PLUGGED is 0 on battery power; any other value, including the -1 default used when the
    // extra is missing, is reported as charging.
    isCharging = (chargePlug != 0);
    cb.on(new PiResult<>(PiResult.PI_OK, isCharging));
  }

  /**
   * 监听电量变化
   */
  public void registerBatteryLevel(PiCallback<BatteryLevel> cb) {
    if (cb == null) return;

    // The receiver is created only when no listener exists yet and none is registered, so one
    // receiver serves both level and charge callbacks.
    if (mCallbackMap.isEmpty()) {
      LogUtils.d("目前没有任何监听，注册广播接收者");
      if (mBatteryBroadcastReceiver == null) {
        initReceiver();
      }
    }
    mCallbackMap.put(BATTERY_LEVEL, cb);
  }

  public void unRegisterBatteryLevel() {
    PiCallback cb = mCallbackMap.get(BATTERY_LEVEL);
    if (cb == null)
      return;

    mCallbackMap.remove(BATTERY_LEVEL);
    // The shared receiver is unregistered only after the last listener of either kind is removed;
    // nulling it lets a later registration create a new one.
    if (mCallbackMap.isEmpty() && mBatteryBroadcastReceiver != null) {
      LogUtils.d("目前没有任何监听，注销广播接收者");
      mApiContext.getActivity().unregisterReceiver(mBatteryBroadcastReceiver);
      mBatteryBroadcastReceiver = null;
    }
  }

  public void registerBatteryCharge(PiCallback<Boolean> cb) {
    if (cb == null)
      return;

    // Delivers the current charging state immediately, since power connect and disconnect
    // broadcasts only report later changes.
    isCharging(cb);
    if (mCallbackMap.isEmpty()) {
      LogUtils.d("目前没有任何监听，注册广播接收者");
      if (mBatteryBroadcastReceiver == null) {
        initReceiver();
      }
    }
    mCallbackMap.put(BATTERY_CHARGE, cb);
  }

  public void unRegisterBatteryCharge() {
    PiCallback cb = mCallbackMap.get(BATTERY_CHARGE);
    if (cb == null)
      return;

    mCallbackMap.remove(BATTERY_CHARGE);
    if (mCallbackMap.isEmpty() && mBatteryBroadcastReceiver != null) {
      LogUtils.d("目前没有任何监听，注销广播接收者");
      mApiContext.getActivity().unregisterReceiver(mBatteryBroadcastReceiver);
      mBatteryBroadcastReceiver = null;
    }
  }

  private void initReceiver() {
    mBatteryBroadcastReceiver = new BatteryBroadcastReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    filter.addAction(Intent.ACTION_POWER_CONNECTED);
    filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    // Because the battery-changed broadcast is sticky, registering delivers its current value to
    // onReceive right away.
    mApiContext.getActivity().registerReceiver(mBatteryBroadcastReceiver, filter);
  }
}

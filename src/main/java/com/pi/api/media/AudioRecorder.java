/*
 * Exposes a recorder to scripts by wrapping com.pi.util.AudioRecorder behind storage and
 * microphone permission checks. initAudioRecorder asks for three permissions. When they are
 * granted, it creates the underlying recorder once, attaches mListener and sets up a new
 * timestamped file. start, pause and stop just forward to that recorder and do nothing before a
 * granted init. Recording events come back through mListener, which passes each one to the
 * callback stored by the matching register method.
 */
package com.pi.api.media;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.pi.jsvm.IApiContext;
import com.pi.util.DialogUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AudioRecorder {
    private final IApiContext mApiContext;
    private com.pi.util.AudioRecorder mAudioRecorder;
    private PiCallback<Object> cbStart;
    private PiCallback<Object> cbPause;
    private PiCallback<Object> cbResume;
    private PiCallback<String> cbStop;
    private PiCallback<String> cbError;
    /**
     * hh is the 12-hour field, so the date prefix alone can repeat within a day; the millisecond
     * timestamp appended to it makes names differ unless two inits fall in the same millisecond.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy_MM_dd_hh_mm_");
    /**
     * One listener instance serves the recorder for its whole life. The callback fields are read
     * when each event fires, so registering after init still takes effect.
     */
    private final com.pi.util.AudioRecorder.RecordStreamListener mListener = new com.pi.util.AudioRecorder.RecordStreamListener() {
        @Override
        public void onStart() {
            if (cbStart != null) {
                cbStart.on(null);
            }
        }

        @Override
        public void onPause() {
            if (cbPause != null) {
                cbPause.on(null);
            }
        }

        @Override
        public void onResume() {
            if (cbResume != null) {
                cbResume.on(null);
            }
        }

        @Override
        public void onStop(String filePath) {
            if (cbStop != null) {
                // The file path goes in the third PiResult argument, and the second argument is
                // null.
                cbStop.on(new PiResult<>(PiResult.PI_OK, null, filePath));
            }
        }

        @Override
        public void onError(Exception e) {
            if (cbError != null) {
                // Errors are delivered with code 2 and the message.
                cbError.on(new PiResult<>(PiResult.PI_FAIL, e.getMessage(), null));
            }
        }
    };

    public AudioRecorder(IApiContext context) {
        mApiContext = context;
    }

    /**
     * On grant, cb gets null after the file has been set up; on denial it gets PI_FAIL.
     * createAudio receives channel before frequency, which is the reverse of this method's
     * parameter order.
     */
    public void initAudioRecorder(final PiCallback<Object> cb, final int maxSize, final int frequency, int channel, int sampleBit, String dirName, String suffix) {
        PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                LogUtils.d("权限授予");

                // The recorder is built once; later inits reuse it and only set up a new file.
                if (mAudioRecorder == null) {
                    mAudioRecorder = new com.pi.util.AudioRecorder();
                    mAudioRecorder.setListener(mListener);
                }
                final long ms = System.currentTimeMillis();
                String fileName = mDateFormat.format(new Date(ms)) + ms;
                // Channel count 2 records stereo and bit depth 8 records 8-bit; other values give
                // mono and 16-bit.
                mAudioRecorder.createAudio(fileName, maxSize,
                        channel, frequency, sampleBit);
                if (cb != null) {
                    cb.on(null);
                }
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                // Denial is reported to cb first, and then a dialog pointing the user to system
                // settings is shown on the context's activity.
                LogUtils.d("权限拒绝");
                if (cb != null) {
                    cb.on(new PiResult<>(PiResult.PI_FAIL, "权限被拒绝"));
                }
                DialogUtils.showSystemPermissionDialog(mApiContext.getActivity()
                        , "权限申请提示", "该功能需要开启对应权限,请前往设置中心开启.");
            }
        }).request();

    }

    /**
     * Does nothing until a permission-granted init has created the recorder; outcomes arrive
     * through the registered callbacks, not as a return value.
     */
    public void start() {
        if (mAudioRecorder != null) {
            mAudioRecorder.startRecord();
        }
    }

    public void pause() {
        if (mAudioRecorder != null) {
            mAudioRecorder.pauseRecord();
        }
    }

    public void stop() {
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord();
        }
    }

    public void registerStart(PiCallback<Object> callback) {
        cbStart = callback;
    }

    public void registerPause(PiCallback<Object> callback) {
        cbPause = callback;
    }

    public void registerResume(PiCallback<Object> callback) {
        cbResume = callback;
    }

    public void registerStop(PiCallback<String> callback) {
        cbStop = callback;
    }

    public void registerError(PiCallback<String> callback) {
        cbError = callback;
    }

}

/*
 * Wraps one Android MediaPlayer for a script-facing audio API and turns player events into
 * PiCallback notifications. initAudio must come first: it creates the player or resets the
 * existing one, loads the url asynchronously and starts a progress timer that ticks once per
 * second. play only succeeds after onPrepared has set mIsPrepared. pause, seek and stop act on
 * that same player, and stop only clears the prepared flag and the timer, so the next initAudio
 * can reuse the player. destroy is the final call: it releases the player, drops the registered
 * event callbacks and shares the object's lock with the timer task.
 */
package com.pi.api.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.blankj.utilcode.util.LogUtils;
import com.pi.jsvm.IApiContext;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Audio {
    private final IApiContext mApiContext;
    private MediaPlayer mPlayer;
    /**
     * Duration in ms, set in onPrepared. It is 0 before the first prepare, and after a reused
     * initAudio it keeps the previous track's value until the new onPrepared fires.
     */
    private int mCountPosition;
    /**
     * Last position read by the timer task, in ms; it is written under the object lock and then
     * reported as Progress.progress.
     */
    private int mCurrentPosition;
    private Timer mTimer;
    /**
     * True only between onPrepared and the next reset, stop or destroy; play refuses to start
     * while it is false.
     */
    private boolean mIsPrepared;
    private TimerTask mTimerTask;
    /**
     * Unlike the event callbacks below, destroy does not clear this field.
     */
    private PiCallback<Object> mInitCallBack;
    /**
     * Event callbacks set by the register/unregister pairs below; each is null-checked before use,
     * so an event with no registered callback is dropped.
     */
    PiCallback<Object> mOnCanPlayCallBack;
    PiCallback<Object> mOnStartCallBack;
    PiCallback<Object> mOnPauseCallBack;
    PiCallback<Object> mOnStopCallBack;
    PiCallback<Object> mOnSeekingCallBack;
    PiCallback<Object> mOnSeekedCallBack;
    PiCallback<Object> mOnCompleteCallBack;
    PiCallback<ErrorData> mOnErrorCallBack;
    PiCallback<Progress> mOnTimeUpdateCallBack;
    PiCallback<Integer> mOnBufferUpdateCallBack;
    PiCallback<Boolean> mOnWaitingCallBack;

    public Audio(IApiContext apiContext) {
        mApiContext = apiContext;
    }

    /**
     * Each call restarts loading: a player that was playing is reset, and playback does not resume
     * by itself, so the caller must call play after the prepared notification. cb hears success
     * only through onPrepared. An IOException from setDataSource is reported at once with
     * PI_ERROR_CATCH_EXCEPTION, and in that case the timer is not started.
     */
    public void initAudio(final PiCallback<Object> cb, String url) {
        // onPrepared answers the latest call's cb, also when the player is reused.
        mInitCallBack = cb;
        try {
            // Listeners are attached only when the player is first created, before its data
            // source can throw. The reuse branch keeps them, because reset() leaves them registered.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mCountPosition = mPlayer.getDuration();//获取音频的时间，单位ms
                        LogUtils.d("准备好了onPrepared");
                        mIsPrepared = true;
                        if (mInitCallBack != null) {
                            mInitCallBack.on(null);
                        }
                        if (mOnCanPlayCallBack != null) {
                            mOnCanPlayCallBack.on(null);
                        }
                    }
                });
                //播放中的有关提示信息： 开始缓冲，缓冲结束
                mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Only the two buffering codes are acted on: waiting reports true when
                        // buffering starts and false when it ends, and every other info code is
                        // ignored.
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                LogUtils.d("缓冲setOnInfoListener:MEDIA_INFO_BUFFERING_START");
                                if (mOnWaitingCallBack != null) {
                                    mOnWaitingCallBack.on(new PiResult<>(PiResult.PI_OK, true));
                                }
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                LogUtils.d("缓冲setOnInfoListener:MEDIA_INFO_BUFFERING_END");
                                if (mOnWaitingCallBack != null) {
                                    mOnWaitingCallBack.on(new PiResult<>(PiResult.PI_OK, false));
                                }
                                break;
                        }
                        return false;
                    }
                });
                // 缓冲进度
                mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        LogUtils.d("缓冲更新:" + percent);
                        if (mOnBufferUpdateCallBack != null) {
                            mOnBufferUpdateCallBack.on(new PiResult<>(PiResult.PI_OK, percent));
                        }
                    }
                });
                //seek完成
                mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (mOnSeekedCallBack != null) {
                            mOnSeekedCallBack.on(null);
                        }
                    }
                });
                //播放完成
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        LogUtils.d("源生:播放完成");
                        //仅在播放进度大于0时才视为播放完成
                        final int currentPosition = mp.getCurrentPosition();
                        if (currentPosition > 0) {
                            LogUtils.d("自定义:播放完成");
                            // A natural end notifies ended first; the stop(null) below then also
                            // notifies the stop callback, so listeners see both, in that order.
                            if (mOnCompleteCallBack != null) {
                                mOnCompleteCallBack.on(null);
                            }
                            // stop clears the prepared flag and the timer; the player is kept for
                            // the next initAudio.
                            stop(null);
                        }
                    }
                });
                //播放错误
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mOnErrorCallBack != null) {
                            mOnErrorCallBack.on(new PiResult<>(PiResult.PI_OK, new ErrorData(what, extra)));
                        }
                        // Returning false tells MediaPlayer the error was not handled, so under
                        // the Android contract it then calls the completion listener; that
                        // listener fires ended and stop only if the position is above 0.
                        return false;
                    }
                });
                mPlayer.setDataSource(url);
                //播放器异步缓冲,播放器才能开始播放。
                mPlayer.prepareAsync();
            } else {
                // reset() returns the player to the idle state, which setDataSource requires.
                // Without it, reusing the player would throw IllegalStateException. The new url is
                // not prepared until onPrepared fires again.
                mPlayer.reset();
                mIsPrepared = false;
                mPlayer.setDataSource(url);
                mPlayer.prepareAsync();
            }
            // startTimer does nothing while a timer already exists, so repeated initAudio calls do
            // not stack timers; after stop or destroy has cleared it, a new one is made here.
            startTimer();
        } catch (IOException e) {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_ERROR_CATCH_EXCEPTION, "音频出错IO异常"));
            }
            e.printStackTrace();
        }
    }

    /**
     * Results: -99 before any initAudio, and PI_FAIL when the player is not yet prepared or is
     * already playing. Otherwise the player starts, cb gets null and the play event follows. A
     * paused player resumes from its position here.
     */
    public void play(PiCallback<Object> cb) {
        if (mPlayer == null) {
            if (cb != null) {
                cb.on(new PiResult<>(-99, "音频播放器还未初始化"));
            }
            return;
        }
        if (mIsPrepared) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                if (cb != null) {
                    cb.on(null);
                }
                if (mOnStartCallBack != null) {
                    mOnStartCallBack.on(null);
                }
                return;
            }
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_FAIL, "音频正在播放"));
            }
            return;
        }
        if (cb != null) {
            cb.on(new PiResult<>(PiResult.PI_FAIL, "音频未准备"));
        }
    }

    /**
     * Only a playing player is paused; a prepared but idle, paused or stopped one gets PI_FAIL,
     * and no pause event fires.
     */
    public void pause(final PiCallback<Object> cb) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            if (cb != null) {
                cb.on(null);
            }
            if (mOnPauseCallBack != null) {
                mOnPauseCallBack.on(null);
            }
        } else {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_FAIL, "未开始播放"));
            }
        }
    }

    /**
     * @param loc 要定位到的位置单位为毫秒
     */
    public void seek(final PiCallback<Object> cb, int loc) {
        if (mPlayer == null) {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_FAIL, "未找到需要播放的对象"));
            }
            return;
        }
        mPlayer.seekTo(loc);
        if (cb != null) {
            cb.on(null);
        }
        if (mOnSeekingCallBack != null) {
            mOnSeekingCallBack.on(null);
        }
    }

    /**
     * A playing player is stopped, but not released; the prepared state and the progress timer are
     * cleared.
     */
    public void stop(final PiCallback<Object> cb) {
        // A paused player is not stopped here, yet release() still clears mIsPrepared, so play
        // then fails until initAudio loads the url again.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        release();
        if (cb != null) {
            cb.on(null);
        }
        if (mOnStopCallBack != null) {
            mOnStopCallBack.on(null);
        }
    }

    /**
     * Order matters: release() cancels the timer before the player is released and nulled. A tick
     * already running holds the same lock while it reads the player, so it never reads a released
     * one.
     */
    public synchronized void destroy() {
        release();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mOnCanPlayCallBack = null;
        mOnStartCallBack = null;
        mOnPauseCallBack = null;
        mOnStopCallBack = null;
        mOnSeekingCallBack = null;
        mOnSeekedCallBack = null;
        mOnCompleteCallBack = null;
        mOnErrorCallBack = null;
        mOnTimeUpdateCallBack = null;
        mOnBufferUpdateCallBack = null;
        mOnWaitingCallBack = null;
    }

    /**
     * Shared by stop and destroy: it clears the prepared flag and cancels the progress timer, and
     * leaves the player itself untouched.
     */
    private void release() {
        mIsPrepared = false;
        destroyTimer();
    }

    private void startTimer() {
        // Creates a timer only when none is active; destroyTimer nulls both fields together.
        if (mTimer == null || mTimerTask == null) {
            mTimer = new Timer();
            // Runs on the Timer's own background thread, so the time-update callback is invoked
            // off the thread that called initAudio. Ticks continue while the player is paused or
            // still preparing, and they report whatever getCurrentPosition returns.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {

                    // This lock is the same one destroy() holds, so the null check and the
                    // position read see one consistent player; the callback runs after the lock is
                    // released.
                    synchronized (Audio.this) {
                        if (mPlayer == null) {
                            return;
                        }
                        mCurrentPosition = mPlayer.getCurrentPosition();//当前音频播放的进度，单位ms
                    }
                    LogUtils.d("当前播放进度:" + mCurrentPosition);

                    if (mOnTimeUpdateCallBack != null) {
                        // Example: 2.5 s into a 180000 ms track, a tick sends Progress(2500,
                        // 180000). count stays 0 until the first onPrepared.
                        mOnTimeUpdateCallBack.on(new PiResult<>(PiResult.PI_OK, new Progress(mCurrentPosition, mCountPosition)));
                    }

                }
            };
            // The first tick comes 100 ms after scheduling; ticks then continue at the fixed 1000
            // ms period until destroyTimer cancels the Timer.
            mTimer.schedule(mTimerTask, 100, 1000);//每秒获取一次播放进度
        }
    }

    /**
     * Cancelling the Timer ends its thread and discards future ticks. The task is cancelled too,
     * and both fields are nulled so that startTimer builds fresh ones. A second call finds both
     * null and does nothing.
     */
    private void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * If the player is already prepared, the new callback fires at once, so a listener registered
     * after onPrepared still learns it can play; otherwise it waits for onPrepared.
     */
    public void registerCanplay(PiCallback<Object> cb) {
        mOnCanPlayCallBack = cb;
        if (mIsPrepared && mOnCanPlayCallBack != null) {
            mOnCanPlayCallBack.on(null);
        }
    }

    public void unregisterCanplay() {
        mOnCanPlayCallBack = null;
    }

    public void registerEnded(PiCallback<Object> cb) {
        mOnCompleteCallBack = cb;
    }

    public void unregisterEnded() {
        mOnCompleteCallBack = null;
    }

    public void registerError(PiCallback<ErrorData> callback) {
        mOnErrorCallBack = callback;
    }

    public void unregisterError() {
        mOnErrorCallBack = null;
    }

    public void registerPlay(PiCallback<Object> callback) {
        mOnStartCallBack = callback;
    }

    public void unregisterPlay() {
        mOnStartCallBack = null;
    }

    public void registerPause(PiCallback<Object> callback) {
        mOnPauseCallBack = callback;
    }

    public void unregisterPause() {
        mOnPauseCallBack = null;
    }

    public void registerStop(PiCallback<Object> callback) {
        mOnStopCallBack = callback;
    }

    public void unregisterStop() {
        mOnStopCallBack = null;
    }

    public void registerSeeking(PiCallback<Object> callback) {
        mOnSeekingCallBack = callback;
    }

    public void unregisterSeeking() {
        mOnSeekingCallBack = null;
    }

    public void registerSeeked(PiCallback<Object> callback) {
        mOnSeekedCallBack = callback;
    }

    public void unregisterSeeked() {
        mOnSeekedCallBack = null;
    }

    public void registerTimeUpdate(PiCallback<Progress> callback) {
        mOnTimeUpdateCallBack = callback;
    }

    public void unregisterTimeUpdate() {
        mOnTimeUpdateCallBack = null;
    }

    public void registerBufferUpdate(PiCallback<Integer> callback) {
        mOnBufferUpdateCallBack = callback;
    }

    public void unregisterBufferUpdate() {
        mOnBufferUpdateCallBack = null;
    }

    public void registerWaiting(PiCallback<Boolean> callback) {
        mOnWaitingCallBack = callback;
    }

    public void unregisterWaiting() {
        mOnWaitingCallBack = null;
    }

    /**
     * Carries MediaPlayer's error pair: errCode is the what value and errMsg is the extra value,
     * both ints as the player reports them.
     */
    public static class ErrorData {
        public int errCode;
        public int errMsg;

        public ErrorData(int errCode, int errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }

    /**
     * Time-update payload in ms: progress is the last timer reading and count is the duration from
     * onPrepared.
     */
    public static class Progress {
        public int progress;
        public int count;

        public Progress(int progress, int count) {
            this.progress = progress;
            this.count = count;
        }
    }
}

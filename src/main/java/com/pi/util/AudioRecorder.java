/*
 * Records microphone PCM on a background thread into one file. The mThread field coordinates
 * start, pause and stop: it names the one live thread, and clearing it tells that thread's loop to
 * end. createAudio must run first to set the file, format and byte limit. A listener must be set
 * before startRecord, because each path calls it. Pausing and starting again reopen the same file
 * in append mode and keep counting mWritten, so the limit covers the whole recording.
 */
package com.pi.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音工具:用AudioRecord在后台线程录制原始PCM数据到文件,暂停后再开始即为继续,录满maxSize字节自动停止
 */
public class AudioRecorder {

    private RecordStreamListener mListener;
    private File mFile;
    /**
     * The byte limit for the whole recording across pauses, not for each segment.
     */
    private long mMaxSize;
    private int mSampleRate;
    private int mChannelConfig;
    private int mEncoding;
    /**
     * Bytes written since createAudio. It is reset only there, so resuming keeps counting.
     */
    private long mWritten;
    /**
     * True after a pause has ended a thread, until the next start or stop. It chooses onResume
     * over onStart and lets stopRecord report a paused recording.
     */
    private boolean mPaused;
    /**
     * The running recording thread; set to null to make it end
     */
    private volatile Thread mThread;

    public void setListener(RecordStreamListener listener) {
        mListener = listener;
    }

    /**
     * 准备新的录音文件(录音文件夹下的 fileName.pcm)
     */
    public void createAudio(String fileName, int maxSize, int channels, int sampleRate, int bits) {
        mFile = new File(PathUtils.getOuterSoundRecordDir(), fileName + ".pcm");
        mMaxSize = maxSize;
        mSampleRate = sampleRate;
        // Any channel count but 2 records mono; for example, 1 and 6 both give CHANNEL_IN_MONO.
        mChannelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // Only 8 selects 8-bit; 16, 24 or any other value gives 16-bit PCM.
        mEncoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // The count starts afresh, but the file is opened for append, so an existing file with the
        // same name keeps its old bytes.
        mWritten = 0;
        mPaused = false;
    }

    /**
     * 开始录音;暂停中调用则继续录音
     */
    public void startRecord() {
        // A live thread means recording is already running, so a second start does nothing.
        if (mThread != null) {
            return;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mEncoding);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannelConfig, mEncoding, bufferSize);
            // A constructed AudioRecord can still be uninitialised. In that case it is released
            // and the failure goes to onError instead of recording.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new IllegalStateException("AudioRecord初始化失败");
            }
        } catch (Exception e) {
            mListener.onError(e);
            return;
        }
        record.startRecording();
        // mThread is assigned before start(), so the new thread's first loop check finds itself as
        // the current recorder.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(record, bufferSize);
            }
        });
        mThread.start();
        if (mPaused) {
            mPaused = false;
            mListener.onResume();
        } else {
            mListener.onStart();
        }
    }

    public void pauseRecord() {
        // Only a running thread can be paused, so pausing twice or before start sends nothing.
        if (halt()) {
            mPaused = true;
            mListener.onPause();
        }
    }

    public void stopRecord() {
        // Sequence start, pause, stop gives onStart, onPause, onStop; a stop with nothing running
        // or paused sends no onStop.
        if (halt() || mPaused) {
            mPaused = false;
            mListener.onStop(mFile.getPath());
        }
    }

    /**
     * Ends the recording thread and waits for it; false if none was running
     */
    private boolean halt() {
        Thread thread;
        // Taking and clearing mThread under the lock lets only one of halt and the thread's own
        // ending claim it.
        synchronized (this) {
            thread = mThread;
            mThread = null;
        }
        if (thread == null) {
            return false;
        }
        try {
            // Waiting ensures the file is closed and the AudioRecord released before the listener
            // hears of the pause or stop.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private void record(AudioRecord record, int bufferSize) {
        boolean full = false;
        Exception error = null;
        // Appends, so a resumed recording continues the same file
        try (FileOutputStream out = new FileOutputStream(mFile, true)) {
            byte[] buffer = new byte[bufferSize];
            // The loop ends at the limit, or as soon as halt has cleared mThread.
            while (!full && mThread == Thread.currentThread()) {
                int read = record.read(buffer, 0, buffer.length);
                // A negative read is an AudioRecord error code; it becomes an IOException so
                // onError reports it.
                if (read < 0) {
                    throw new IOException("AudioRecord读取失败:" + read);
                }
                // Trims the last chunk to the limit. With a limit of 10000, 9000 already written
                // and 4096 read, 1000 bytes are written and full becomes true.
                int count = (int) Math.min(read, mMaxSize - mWritten);
                out.write(buffer, 0, count);
                mWritten += count;
                // Once the limit is reached, a further startRecord reads once, writes zero bytes
                // and ends with onStop.
                full = mWritten >= mMaxSize;
            }
        } catch (IOException e) {
            error = e;
        }
        // Runs after any IOException as well, so the microphone is always released.
        record.stop();
        record.release();
        boolean self;
        synchronized (this) {
            // Ended by itself (full or failed) rather than by pauseRecord/stopRecord
            self = mThread == Thread.currentThread();
            if (self) {
                mThread = null;
            }
        }
        // An error is reported even after pause or stop. A normal end sends onStop only when this
        // thread cleared itself, because pauseRecord and stopRecord send their own callbacks.
        if (error != null) {
            mListener.onError(error);
        } else if (self) {
            mListener.onStop(mFile.getPath());
        }
    }

    /**
     * onStart, onPause, onResume and stopRecord's onStop come on the calling thread. The limit's
     * onStop and read or file errors come on the recording thread.
     */
    public interface RecordStreamListener {
        void onStart();

        void onPause();

        void onResume();

        void onStop(String filePath);

        void onError(Exception e);
    }
}

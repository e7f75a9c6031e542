// Stand-in for the PictureSelector 2.x SDK's PictureThreadUtils: runs a task on an IO pool, answers on the main thread.
package com.luck.picture.lib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PictureThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExecutorService sIoPool;

    public static synchronized ExecutorService getIoPool() {
        if (sIoPool == null || sIoPool.isShutdown()) {
            sIoPool = Executors.newCachedThreadPool();
        }
        return sIoPool;
    }

    public static <T> void executeByIo(final SimpleTask<T> task) {
        getIoPool().execute(() -> {
            final T result = task.doInBackground();
            MAIN.post(() -> task.onSuccess(result));
        });
    }

    /**
     * Stops the pool's tasks; getIoPool makes a new pool afterwards.
     */
    public static void cancel(ExecutorService pool) {
        pool.shutdownNow();
    }

    public abstract static class SimpleTask<T> {

        public abstract T doInBackground();

        public abstract void onSuccess(T result);
    }
}

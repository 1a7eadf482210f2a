package com.ixtavel.android.shoppinglist;

import android.app.Application;
import android.os.AsyncTask;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The plain application, which after each test waits until the background tasks its screens
 * started are done. A task left running would otherwise reach the next test's provider (created
 * on first use, then without a context) or hold up its tasks on the shared executors.
 */
public class TestApplication extends Application implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The serial executor runs this only after every task queued there before it.
        final CountDownLatch serialTasksDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(serialTasksDone::countDown);
        // A task handed to a pool thread counts as active only once it runs, so the pool must
        // stay idle for a while.
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            serialTasksDone.await(15, TimeUnit.SECONDS);
            for (int idle = 0, i = 0; idle < 10 && i < 1500; i++) {
                idle = tasks.getActiveCount() == 0 ? idle + 1 : 0;
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

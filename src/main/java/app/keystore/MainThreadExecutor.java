/*
 * Runs each submitted task asynchronously on the Android main thread by posting it to one shared
 * main-looper Handler.
 */
package app.keystore;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        MAIN_HANDLER.post(command);
    }
}

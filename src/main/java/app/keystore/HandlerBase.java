package app.keystore;

import android.os.Handler;

/** The base of {@code HandlerBridge}: the {@link Handler} it posts to. Written from its callers. */
public abstract class HandlerBase {
    protected Handler handler;
}

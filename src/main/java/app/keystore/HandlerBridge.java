/*
 * Wraps an Android Handler by storing it in the handler field inherited from HandlerBase.
 */
package app.keystore;

import android.os.Handler;

public class HandlerBridge
    extends HandlerBase
{
    public HandlerBridge(Handler handler)
    {
        this.handler = handler;
    }
}

/*
 * Creates SessionChannelList instances. newSession takes no arguments. openSession builds one from
 * a callback, an API client, a transaction context, device settings, a queue of commands and
 * application properties.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.List;
import java.util.Queue;

public interface SessionFactory2 {
    SessionChannelList newSession();

    SessionChannelList openSession(MobileKeysCallback callback, ApiClient2 provider, TransactionContext context, DeviceSettings config, Queue<Command2> history, List<? extends ApplicationProperty> properties);
}

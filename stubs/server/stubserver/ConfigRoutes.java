/*
 Replacement server, app configuration family (stand-in, not the real service):
   POST /easycode/include/conditions_config.php   -> {"flag":1, "time_limit_milliseconds":"<ms>"}
 The time limit is the signed-in session's auto-logout interval that the app keeps (GetConfig).
 It is held per server: 1140000 ms (19 minutes) unless the system property
 stubserver.time.limit.ms sets it for a run; tests change it with timeLimit(server, ms).
*/
package stubserver;

import java.util.Map;
import java.util.WeakHashMap;

public class ConfigRoutes implements StubServer.Family {

    private static final Map<StubServer, ConfigRoutes> FAMILIES = new WeakHashMap<>();

    private volatile long timeLimitMillis = Long.parseLong(System.getProperty("stubserver.time.limit.ms", "1140000"));

    /** Sets the session time limit that a started server hands out. */
    public static synchronized void timeLimit(StubServer server, long millis) {
        FAMILIES.get(server).timeLimitMillis = millis;
    }

    @Override
    public void register(StubServer server) {
        synchronized (ConfigRoutes.class) {
            FAMILIES.put(server, this);
        }
        server.route("POST", LegacyRoutes.E + "include/conditions_config.php", call -> StubServer.Reply.json(
                LegacyRoutes.flagJson(1, "").put("time_limit_milliseconds", String.valueOf(timeLimitMillis))));
    }
}

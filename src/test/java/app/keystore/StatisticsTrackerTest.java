package app.keystore;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statistics tracker ({@code MixpanelTracker}): what it reports passes through its event filters. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTrackerTest {

    // The phone as the tracker reads it: empty names, no features (PreferenceStore's constructor stops at a hidden class name).
    private static <T> T plain(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r == long.class ? Long.valueOf(0) : r == int.class ? Integer.valueOf(0) : r == String.class ? "" : null;
        }));
    }

    @Test
    public void aProfileStatusIsReportedOncePerChange() {
        List<ErrorConstants> seen = new ArrayList<>();
        EventFilter recorder = events -> {
            for (ErrorConstants event : events) seen.add(event);
            return Collections.emptyList();
        };
        MixpanelTracker tracker = new MixpanelTracker(RuntimeEnvironment.getApplication(), plain(DeviceInfo.class),
                plain(MobileKeysConnection.class), "token", () -> null, Collections.singletonList(recorder));

        tracker.onStatus("app", 2);
        tracker.onStatus("app", 2);
        tracker.onStatus("app", 3);

        assertEquals(2, seen.size());
        assertEquals(ErrorConstants.Type.STATUS_CHANGED, seen.get(0).getKey());
        assertEquals(2, seen.get(0).getValues().get("status"));
        assertEquals(3, seen.get(1).getValues().get("status"));
    }
}

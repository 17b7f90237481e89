package app.keystore;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The statistics event filter: the kinds always sent pass, others only once the statistics server has
 * listed them ({@code EventFilterSaver} takes its answer). No fetch runs here: the SDK's HTTP client
 * cannot load with the strings left encoded, so the filter is built without an endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStatisticsFilterTest {

    @Test
    public void reportsPassOnlyOnceTheServerListsTheirKind() {
        Context context = RuntimeEnvironment.getApplication();
        FilterConfig unused = (FilterConfig) Proxy.newProxyInstance(FilterConfig.class.getClassLoader(),
                new Class<?>[]{FilterConfig.class}, (proxy, method, args) -> null);
        EventStatisticsFilter filter = new EventStatisticsFilter(context, "app", PreferenceStore.openPreferences(context),
                unused, null, Runnable::run);
        ErrorConstants always = new KeyedError(ErrorConstants.Kind.KIND_A);
        ErrorConstants status = new StatusChanged(1);
        List<ErrorConstants> reports = Arrays.asList(always, status);

        assertEquals(Arrays.asList(always), filter.filter(reports));

        new EventFilterSaver(filter).invoke(new ApiResponse(200, "{\"events\":[\"STATUS_CHANGED\"]}"));
        assertEquals(reports, filter.filter(reports));
    }
}

package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import s5.AnalyticsConfig;
import s5.AnalyticsEventType;
import w5.EventSubscriber;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Class> subscribed = new ArrayList<>();
    private final EventSubscriber subscriber = (type, executor, handler) -> subscribed.add(type);

    private Bundle build(AnalyticsConfig config) throws Exception {
        Field instance = AnalyticsConnectorImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AnalyticsConnector first = AnalyticsConnectorImpl.getInstance(config, context, subscriber);
        assertSame(first, AnalyticsConnectorImpl.getInstance(new AnalyticsConfig(true, true), context, subscriber));
        return ((AnalyticsConnectorImpl) first).measurementApi.getOptions();
    }

    @Test
    public void defaultAppPutsItsDataCollectionFlagIntoTheBundle() throws Exception {
        Bundle bundle = build(new AnalyticsConfig(true, false));
        assertTrue(bundle.containsKey("dataCollectionDefaultEnabled"));
        assertFalse(bundle.getBoolean("dataCollectionDefaultEnabled"));
        assertEquals(List.of(AnalyticsEventType.class), subscribed);
    }

    @Test
    public void otherAppsGetAnEmptyBundle() throws Exception {
        assertTrue(build(new AnalyticsConfig(false, true)).isEmpty());
        assertEquals(List.of(), subscribed);
    }

    @Test
    public void nullArgumentsThrow() {
        assertThrows(NullPointerException.class, () -> AnalyticsConnectorImpl.getInstance(null, context, subscriber));
        assertThrows(NullPointerException.class, () -> AnalyticsConnectorImpl.getInstance(new AnalyticsConfig(true, true), context, null));
    }
}

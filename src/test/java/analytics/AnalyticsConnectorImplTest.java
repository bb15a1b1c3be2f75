/*
 * Tests AnalyticsConnectorImpl.getInstance under Robolectric. Each test builds a FirebaseApp with
 * a chosen data-collection default and resets the connector's static instance by reflection. It
 * then checks the options bundle given to the measurement API, and which event types were
 * subscribed through a recording Subscriber. The @Before hook clears registered Firebase apps, so
 * names such as "second" can be initialized again in every test.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the event type of each call to the executor-taking subscribe overload, in call order;
     * the other two overloads record nothing, so the assertions see only that one.
     */
    private final List<Class> subscribed = new ArrayList<>();
    private final Subscriber subscriber = new Subscriber() {
        @Override
        public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
            subscribed.add(type);
        }

        @Override
        public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        }

        @Override
        public <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        }
    };

    @Before
    public void clearApps() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Registers an app under the given name with minimal options, then applies the data-collection
     * default before the connector reads it.
     */
    private FirebaseApp app(String name, boolean dataCollection) {
        FirebaseOptions options = new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("project").build();
        FirebaseApp app = FirebaseApp.initializeApp(context, options, name);
        app.setDataCollectionDefaultEnabled(dataCollection);
        return app;
    }

    /**
     * The static "instance" field is nulled first because getInstance returns a cached connector;
     * without the reset, a connector from an earlier test would be reused. The second call passes
     * a different app and must return the same object, so only the first app's settings shape the
     * bundle.
     */
    private Bundle build(FirebaseApp app) throws Exception {
        Field instance = AnalyticsConnectorImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AnalyticsConnector first = AnalyticsConnectorImpl.getInstance(app, context, subscriber);
        assertSame(first, AnalyticsConnectorImpl.getInstance(app("second", true), context, subscriber));
        return ((AnalyticsConnectorImpl) first).measurementApi.getOptions();
    }

    @Test
    public void defaultAppPutsItsDataCollectionFlagIntoTheBundle() throws Exception {
        // The default app with collection off gives a bundle holding the flag as false, plus
        // exactly one subscription, for DataCollectionDefaultChange.
        Bundle bundle = build(app(FirebaseApp.DEFAULT_APP_NAME, false));
        assertTrue(bundle.containsKey("dataCollectionDefaultEnabled"));
        assertFalse(bundle.getBoolean("dataCollectionDefaultEnabled"));
        assertEquals(List.of(DataCollectionDefaultChange.class), subscribed);
    }

    @Test
    public void otherAppsGetAnEmptyBundle() throws Exception {
        // A non-default app gets an empty bundle and no subscription, even though its flag is
        // true.
        assertTrue(build(app("other", true)).isEmpty());
        assertEquals(List.of(), subscribed);
    }

    @Test
    public void nullArgumentsThrow() {
        assertThrows(NullPointerException.class, () -> AnalyticsConnectorImpl.getInstance(null, context, subscriber));
        assertThrows(NullPointerException.class, () -> AnalyticsConnectorImpl.getInstance(app("other", true), context, null));
    }
}

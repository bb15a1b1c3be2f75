package w5;

import java.util.concurrent.Executor;

/**
 * Stand-in for the component framework's event bus: subscribes a handler to one event type.
 */
public interface EventSubscriber {
    void a(Class type, Executor executor, Handler handler);

    interface Handler {
        void handle(Object event);
    }
}

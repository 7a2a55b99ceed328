package jalrira.com.imworking.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus. Listeners are kept by key: registering again under a key replaces the
 * listener kept there. notify runs every listener on the calling thread.
 */
public class EventAggregator {
    private static EventAggregator instance;
    private final Map<String, IEventListener> listeners = new LinkedHashMap<>();

    public static synchronized EventAggregator getInstance() {
        if (instance == null) {
            instance = new EventAggregator();
        }
        return instance;
    }

    public synchronized void register(String key, IEventListener listener) {
        listeners.put(key, listener);
    }

    public synchronized void unRegister(String key) {
        listeners.remove(key);
    }

    public void notify(IEvent event) {
        List<IEventListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners.values());
        }
        for (IEventListener listener : current) {
            listener.notify(event);
        }
    }
}

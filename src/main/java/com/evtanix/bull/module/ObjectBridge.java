package com.evtanix.bull.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects the app hands to plugins by name (service 5 of the bundle manager).
 */
public class ObjectBridge {
    private static final ObjectBridge INSTANCE = new ObjectBridge();
    private final Map<String, Object> objects = new ConcurrentHashMap<>();

    public static ObjectBridge getInstance() {
        return INSTANCE;
    }

    public void putObject(String name, Object object) {
        if (name != null && object != null) {
            objects.put(name, object);
        }
    }

    public Object getObject(String name) {
        return name == null ? null : objects.get(name);
    }
}

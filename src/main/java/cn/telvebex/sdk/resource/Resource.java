/*
 * Keeps one process-wide registry from element name to ResourceClass, shared by every Resource
 * subclass; registering a name again replaces the earlier class.
 */
package cn.telvebex.sdk.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the objects built from XML. Classes are registered under their element name, which
 * is matched as written.
 */
public abstract class Resource {
    private static final Map<String, ResourceClass> klasses = new HashMap<String, ResourceClass>();

    public static void register(String name, ResourceClass cls) {
        klasses.put(name, cls);
    }

    public static ResourceClass getKlass(String name) {
        // Null for a name never registered.
        return klasses.get(name);
    }
}

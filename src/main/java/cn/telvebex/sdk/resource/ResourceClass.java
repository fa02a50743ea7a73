/*
 * Pairs a Resource subclass with its attributes, so a parser can create an empty instance and find
 * the attribute for an XML name by lower-casing it.
 */
package cn.telvebex.sdk.resource;

import cn.telvebex.sdk.attribute.Attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * A resource type: makes its instances and maps its attributes by lower-cased name.
 */
public class ResourceClass {
    private final Class<? extends Resource> type;
    private final Map<String, Attribute> attributes = new HashMap<String, Attribute>();

    public ResourceClass(Class<? extends Resource> type, Attribute... attrs) {
        this.type = type;
        for (Attribute attr : attrs) {
            // Keys are lower-cased, so lookups must lower-case too; of two attributes that differ
            // only in case, the later one is kept.
            attributes.put(attr.getName().toLowerCase(), attr);
        }
    }

    public Resource factory() {
        try {
            // Needs a no-argument constructor; a missing or failing one is rethrown unchecked.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public Map<String, Attribute> getAttributes() {
        return attributes;
    }
}

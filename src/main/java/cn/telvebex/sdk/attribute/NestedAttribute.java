/*
 * Holds the registry name of the child's resource class, which Resource.getKlass can look up, and
 * stores the built child in the named field.
 */
package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

/**
 * A single child resource of the class registered under type.
 */
public class NestedAttribute extends Attribute {
    private final String type;

    public NestedAttribute(String name, String type) {
        super(name);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void set(Resource ctx, Resource value) {
        setValue(ctx, value);
    }
}

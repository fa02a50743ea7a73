/*
 * Stores a list of already-built child resources into the public field that this attribute names,
 * through Attribute.setValue, so the field must accept a List.
 */
package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

import java.util.List;

/**
 * A list of child resources, each of the class registered under its own element name.
 */
public class ArrayAttribute extends Attribute {
    public ArrayAttribute(String name) {
        super(name);
    }

    public void set(Resource ctx, List<Resource> items) {
        setValue(ctx, items);
    }
}

/*
 * Finds the public field named by the attribute on the resource's runtime class and writes values
 * into it by reflection; subclasses decide what value is written.
 */
package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

import java.lang.reflect.Field;

/**
 * A named member of a resource class: the name is that of the public field it sets, and XML
 * element and attribute names match it ignoring case.
 */
public abstract class Attribute {
    private final String name;

    public Attribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected Field getField(Resource ctx) {
        try {
            // getField finds public fields only, inherited ones included, and matches the name as
            // written; a missing field is rethrown unchecked.
            return ctx.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    protected void setValue(Resource ctx, Object value) {
        try {
            getField(ctx).set(ctx, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

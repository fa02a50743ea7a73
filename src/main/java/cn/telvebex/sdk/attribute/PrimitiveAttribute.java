/*
 * Converts element or attribute text to the declared type of the target field and stores it there;
 * the field's type, not the attribute, picks the conversion.
 */
package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A value given as text, converted to the type of its field.
 */
public class PrimitiveAttribute extends Attribute {
    public PrimitiveAttribute(String name) {
        super(name);
    }

    public void parse(Resource ctx, String value) {
        final Class<?> type = getField(ctx).getType();
        // Trimming first lets indented XML text such as "\n  42\n" parse as 42; String fields also
        // receive the trimmed text.
        value = value.trim();
        if (type == int.class || type == Integer.class) {
            // Numeric text that does not parse throws NumberFormatException out to the caller.
            setValue(ctx, Integer.valueOf(value));
        } else if (type == long.class || type == Long.class) {
            setValue(ctx, Long.valueOf(value));
        } else if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf gives true only for "true" in any case; any other text, "1"
            // included, gives false.
            setValue(ctx, Boolean.valueOf(value));
        } else if (type == float.class || type == Float.class) {
            setValue(ctx, Float.valueOf(value));
        } else if (type == double.class || type == Double.class) {
            setValue(ctx, Double.valueOf(value));
        } else {
            // Every other field type gets the trimmed string as it is.
            setValue(ctx, value);
        }
    }

    /**
     * Reads the text of the element the parser is on and leaves the parser on its end tag.
     */
    public void parse(Resource ctx, XmlPullParser parser) throws XmlPullParserException, IOException {
        parse(ctx, parser.nextText());
    }
}

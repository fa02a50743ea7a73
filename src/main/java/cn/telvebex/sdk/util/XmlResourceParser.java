/*
 * Builds Resource objects from an XML pull stream. Each object's class is chosen by element name
 * through Resource.getKlass, and the object is filled from XML attributes and child elements that
 * match entries in that class's attribute map. parse walks the elements it meets and hands each to
 * a resource loop. For every child element, that loop sets a primitive value, recurses into a
 * nested resource, or collects an array whose items are again resources named by their own
 * elements. All methods share one parser, so each returns with the stream on the closing tag it
 * matched, and the caller's next() moves past it.
 */
package cn.telvebex.sdk.util;

import android.text.TextUtils;

import cn.telvebex.sdk.attribute.ArrayAttribute;
import cn.telvebex.sdk.attribute.Attribute;
import cn.telvebex.sdk.attribute.NestedAttribute;
import cn.telvebex.sdk.attribute.PrimitiveAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResourceParser {
    /**
     * Tag passed to Util.log when a nested type cannot be resolved by getKlass.
     */
    private static final String TAG = "XmlResourceParser";
    /**
     * Shared cursor: every parse method reads from and advances this same parser, so calls must
     * not be interleaved.
     */
    private XmlPullParser parser;

    public XmlResourceParser(XmlPullParser parser) {
        this.parser = parser;
    }

    /**
     * Reads until the end of the document and returns the resource of the last element it parsed
     * at this level, or null if the stream holds no start tag. An element here whose name has no
     * ResourceClass throws. Each resource loop stops on its own closing tag, so the next() below
     * resumes after it, later siblings are parsed too, and each one overwrites context.
     */
    public Object parse() throws XmlPullParserException, IOException {
        int ft = parser.getEventType();
        Object context = null;
        while (ft != XmlPullParser.END_DOCUMENT) {
            switch (ft) {
                case XmlPullParser.START_TAG:
                    final String name = parser.getName();
                    ResourceClass cls = Resource.getKlass(name);
                    if (cls != null) {
                        context = parseOpenedResource(cls);
                    } else {
                        throw new XmlPullParserException("Unknown toplevel class '" + name + "'.");
                    }
                    break;
            }
            ft = parser.next();
        }
        return context;
    }

    /**
     * Parses a resource object.
     */
    private Resource parseResource(final ResourceClass cls) throws XmlPullParserException, IOException {
        // Nested resources enter here with the parser on their opening tag, which
        // parseOpenedResource then steps past.
        return parseOpenedResource(cls);
    }

    /**
     * Parses a resource with an opening tag already consumed.
     */
    private Resource parseOpenedResource(final ResourceClass cls) throws XmlPullParserException, IOException {
        // The object is created before any child is read, so its attributes are set one by one as
        // their elements appear.
        final Resource context = cls.factory();
        // This resource ends at the first END_TAG with this name, compared ignoring case.
        String closingTag = parser.getName();
        if (!TextUtils.isEmpty(closingTag)) {
            closingTag = closingTag.toLowerCase();
        }
        int ft;
        // For an element named consumercodelist the parser is not advanced, so the loop's first
        // pass treats the opening tag itself as a child: its XML attributes are matched against
        // the class and its own name is looked up. For any other name, next() skips the opening
        // tag and its attributes are never read. Example: in <Foo a="1">, a is left unread, while
        // <ConsumerCodeList a="1"> sets a if the class maps "a".
        if (!closingTag.equalsIgnoreCase("consumercodelist")) {
            ft = parser.next();
        } else {
            ft = XmlPullParser.START_TAG;
        }
        while (ft != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (ft) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (!TextUtils.isEmpty(name)) {
                        name = name.toLowerCase();
                    }
                    // Each XML attribute name is lowercased and looked up in the same map as
                    // element names. A match must be a PrimitiveAttribute, because the value is
                    // handed over through that cast. Names with no entry are ignored.
                    if (parser.getAttributeCount() > 0) { // Handle element attributes
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            final String attrName = parser.getAttributeName(i);
                            String attrName1 = attrName;
                            if (!TextUtils.isEmpty(attrName)) {
                                attrName1 = attrName.toLowerCase();
                            }
                            final Attribute attr = cls.getAttributes().get(attrName1);
                            if (attr != null) {
                                ((PrimitiveAttribute) attr).parse(context, parser.getAttributeValue(i));
                            }
                        }
                    }

                    // Lookup attribute by element name
                    final Attribute attr = cls.getAttributes().get(name);
                    // Element names are lowercased before lookup, so map keys match only when
                    // written in lowercase. An element with no entry falls through every branch,
                    // and the loop goes on into its children, which are matched against this same
                    // class.
                    if (attr instanceof PrimitiveAttribute) {
                        // If attribute is primitive set the value
                        final PrimitiveAttribute primitiveAttr = (PrimitiveAttribute) attr;
                        primitiveAttr.parse(context, parser);
                    } else if (attr instanceof NestedAttribute) {
                        // If attribute is a nested resource go there
                        final NestedAttribute nestedAttr = (NestedAttribute) attr;
                        // The class is taken from the type recorded on the attribute, not from the
                        // nested element's name.
                        final ResourceClass nestedCls = Resource.getKlass(nestedAttr.getType());
                        if (nestedCls != null) {
                            // Returns with the parser on the nested resource's closing tag.
                            final Resource nestedResource = parseResource(nestedCls);
                            nestedAttr.set(context, nestedResource);
                        } else {
                            // An unresolved type is only logged. The nested element's children are
                            // then read by this loop as if they belonged to the outer resource.
                            Util.log(TAG, "unknown " + nestedAttr.getType());
                        }
                    } else if (attr instanceof ArrayAttribute) {
                        final ArrayAttribute arrAttr = (ArrayAttribute) attr;
                        // The array element is the current tag; parseOpenedArray reads its
                        // children as items and returns on its closing tag.
                        final ArrayList<Resource> arr = parseArray();
                        arrAttr.set(context, arr);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (closingTag.equalsIgnoreCase(name)) {
                        // Leaves the parser on this closing tag for the caller to step past.
                        return context;
                    }
                    break;
                default:
                    break;
            }
            ft = parser.next();
        }
        // Reached only when the document ends before the closing tag, in which case the partly
        // filled object is returned.
        return context;
    }

    /**
     * Parses an array of resources.
     */
    private ArrayList<Resource> parseArray() throws XmlPullParserException, IOException {
        // The parser must be on the array's opening tag.
        return parseOpenedArray();
    }

    /**
     * Parses a resource object.
     */
    private Resource parseResource2(final ResourceClass cls) throws XmlPullParserException, IOException {
        // Array items come through here, with the parser on the item's own opening tag.
        return parseOpensResource(cls);
    }

    /**
     * Parses a resource starting at the current opening tag.
     */
    private Resource parseOpensResource(final ResourceClass cls) throws XmlPullParserException, IOException {
        final Resource cxt = cls.factory();
        String closingTag = parser.getName();
        if (!TextUtils.isEmpty(closingTag)) {
            closingTag = closingTag.toLowerCase();
        }
        // Unlike parseOpenedResource, the loop starts from the current event, so the item's
        // opening tag is handled first: its XML attributes are set and its own name is looked up
        // in its class map.
        int ft = parser.getEventType();
        while (ft != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (ft) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (!TextUtils.isEmpty(name)) {
                        name = name.toLowerCase();
                    }

                    if (parser.getAttributeCount() > 0) { // Handle element attributes
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            final String attrName = parser.getAttributeName(i);
                            String attrName1 = attrName;
                            if (!TextUtils.isEmpty(attrName)) {
                                attrName1 = attrName.toLowerCase();
                            }
                            final Attribute attr = cls.getAttributes().get(attrName1);
                            if (attr != null) {
                                ((PrimitiveAttribute) attr).parse(cxt, parser.getAttributeValue(i));
                            }
                        }
                    }
                    // Lookup attribute by element name
                    final Attribute attr = cls.getAttributes().get(name);
                    if (attr == null) {
                        // Unknown element: ignored
                    } else if (attr instanceof PrimitiveAttribute) {
                        // If attribute is primitive set the value
                        final PrimitiveAttribute primitiveAttr = (PrimitiveAttribute) attr;
                        primitiveAttr.parse(cxt, parser);
                    } else if (attr instanceof NestedAttribute) {
                        // If attribute is a nested resource go there
                        final NestedAttribute nestedAttr = (NestedAttribute) attr;
                        final ResourceClass nestedCls = Resource.getKlass(nestedAttr.getType());
                        if (nestedCls != null) {
                            // Nested resources of an array item go through parseResource, which
                            // skips their opening tag, so they follow parseOpenedResource's rules.
                            final Resource nestedResource = parseResource(nestedCls);
                            nestedAttr.set(cxt, nestedResource);
                        } else {
                            Util.log(TAG, "unknown " + nestedAttr.getType());
                        }
                    } else if (attr instanceof ArrayAttribute) {
                        final ArrayAttribute arrAttr = (ArrayAttribute) attr;
                        final ArrayList<Resource> arr = parseArray();
                        arrAttr.set(cxt, arr);
                    } else {
                        // Don't know what to do so skip it
                        Util.log(TAG, "Totally don't know what to do about this attribute");
                        // This next() skips one more event, on top of the one at the loop's end.
                        parser.next();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (closingTag.equalsIgnoreCase(name)) {
                        return cxt;
                    }
                    break;
                default:
                    break;
            }
            ft = parser.next();
        }
        return cxt;
    }

    /**
     * Collects one Resource for each child element of the array element the parser is on, until
     * that element's closing tag, and passes over text and other events between items. Example:
     * <list><Foo/><Bar/></list> yields two items, of the classes named Foo and Bar.
     */
    private ArrayList<Resource> parseOpenedArray() throws XmlPullParserException, IOException {
        final ArrayList<Resource> arr = new ArrayList<Resource>();
        String closingTag = parser.getName();
        if (!TextUtils.isEmpty(closingTag)) {
            closingTag = closingTag.toLowerCase();
        }
        int ft = parser.next();
        while (ft != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (ft) {
                case XmlPullParser.START_TAG:
                    // Each item's class comes from its own element name. An array with no child
                    // elements returns an empty list, not null.
                    arr.add(parseResource());
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (closingTag.equalsIgnoreCase(name)) {
                        return arr;
                    }
                    break;
                default:
                    break;
            }
            ft = parser.next();
        }
        return arr;
    }

    /**
     * Uses the element name as written, without the lowercasing applied to attribute lookups.
     */
    private Resource parseResource() throws XmlPullParserException, IOException {
        final String className = parser.getName();
        final ResourceClass cls = Resource.getKlass(className);
        if (cls == null) {
            throw new XmlPullParserException("Don't know class '" + className + "'.");
        }
        return parseResource2(cls);
    }

}

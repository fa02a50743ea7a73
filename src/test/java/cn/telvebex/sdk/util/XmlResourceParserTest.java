/*
 * Checks that XmlResourceParser builds objects from XML through the classes registered with
 * Resource. The root tag picks the class, and child elements or attributes fill its members.
 */
package cn.telvebex.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import cn.telvebex.sdk.attribute.ArrayAttribute;
import cn.telvebex.sdk.attribute.NestedAttribute;
import cn.telvebex.sdk.attribute.PrimitiveAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

import java.io.StringReader;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class XmlResourceParserTest {
    public static class Game extends Resource {
        public String title;
        public int level;
        public Owner owner;
        public List<Item> items;
    }

    public static class Owner extends Resource {
        public String name;
    }

    public static class Item extends Resource {
        public int price;
        public String name;
    }

    @BeforeClass
    public static void register() {
        // Registered once before the tests; each ResourceClass lists the members the parser may
        // fill for that tag.
        Resource.register("game", new ResourceClass(Game.class, new PrimitiveAttribute("title"),
                new PrimitiveAttribute("level"), new NestedAttribute("owner", "owner"), new ArrayAttribute("items")));
        Resource.register("owner", new ResourceClass(Owner.class, new PrimitiveAttribute("name")));
        Resource.register("item", new ResourceClass(Item.class, new PrimitiveAttribute("price"),
                new PrimitiveAttribute("name")));
    }

    private static Object parse(String xml) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        return new XmlResourceParser(p).parse();
    }

    @Test
    public void buildsPrimitiveNestedAndArrayMembers() throws Exception {
        // Title, LEVEL and Price match title, level and price, so the test relies on names
        // matching without regard to case. The first item's price comes from an attribute and its
        // name from a child element.
        Game g = (Game) parse("<game><Title>Demo</Title><LEVEL>3</LEVEL><owner><name>Ann</name></owner>"
                + "<items><item Price=\"5\"><name>Sword</name></item><item price=\"7\"/></items></game>");
        assertEquals("Demo", g.title);
        assertEquals(3, g.level);
        assertEquals("Ann", g.owner.name);
        // Items keep document order, and the second item, which has no name, leaves name null.
        assertEquals(2, g.items.size());
        assertEquals(5, g.items.get(0).price);
        assertEquals("Sword", g.items.get(0).name);
        assertEquals(7, g.items.get(1).price);
        assertNull(g.items.get(1).name);
    }

    @Test(expected = XmlPullParserException.class)
    public void unknownTopLevelElementThrows() throws Exception {
        // shop was never registered, so the test expects the parser to throw rather than return an
        // object.
        parse("<shop><title>Demo</title></shop>");
    }
}

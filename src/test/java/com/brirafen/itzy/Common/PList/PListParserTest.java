/*
 * Tests that PListParser, reading an XML property list whose root array holds dicts, looks a value
 * up by the dict's index and a key. It turns strings into String, integers into Long, true and
 * false into Boolean, arrays into List and dicts into Map, and gives null for a missing key, an
 * index past the end or a document it cannot read.
 */
package com.brirafen.itzy.Common.PList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PListParserTest {

    /**
     * Feeds the text as a stream of UTF-8 bytes.
     */
    private static PListParser parse(String xml) {
        return new PListParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsValuesOfTheIndexedDict() {
        PListParser parser = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\">\n<array>\n"
                + "  <dict><key>title</key><string>Connect</string></dict>\n"
                + "  <dict>\n"
                + "    <key>title</key><string>Skin</string>\n"
                + "    <key>order</key><integer>2</integer>\n"
                + "    <key>enabled</key><true/>\n"
                + "    <key>hidden</key><false/>\n"
                + "    <key>tags</key><array><string>a</string><string>b</string></array>\n"
                + "    <key>sub</key><dict><key>id</key><integer>7</integer></dict>\n"
                + "  </dict>\n"
                + "</array>\n</plist>\n");

        assertEquals("Connect", parser.getValue(0, "title"));
        assertEquals("Skin", parser.getValue(1, "title"));
        // Integers come back as Long, so 2L is expected; an Integer 2 would not be equal to it.
        assertEquals(2L, parser.getValue(1, "order"));
        assertEquals(Boolean.TRUE, parser.getValue(1, "enabled"));
        assertEquals(Boolean.FALSE, parser.getValue(1, "hidden"));
        assertEquals(Arrays.asList("a", "b"), parser.getValue(1, "tags"));
        assertEquals(7L, ((java.util.Map<?, ?>) parser.getValue(1, "sub")).get("id"));
        assertNull(parser.getValue(0, "order"));
        // Only two dicts exist, so index 2 is past the end.
        assertNull(parser.getValue(2, "title"));
    }

    @Test
    public void brokenInputGivesNoValues() {
        // Tags are left unclosed, so even the title already reached before the input stops is not
        // returned.
        PListParser parser = parse("<plist><array><dict><key>title</key><string>Skin");

        assertNull(parser.getValue(0, "title"));
    }
}

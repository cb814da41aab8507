package com.brirafen.itzy.Common.PList;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an XML property list such as asset menu.xml:
 * plist > array > dict (key followed by its value) ...
 * Values become String (string), Long (integer), Boolean (true/false), List (array) and Map
 * (dict). A stream that cannot be parsed leaves the list empty, and every lookup returns null.
 */
public class PListParser {

    private Object mRoot;

    public PListParser(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            parser.nextTag();
            if ("plist".equals(parser.getName()))
                parser.nextTag();
            mRoot = readValue(parser);
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the value of key in the index-th dict of the root array, or null when there is no
     * such dict or key.
     */
    public Object getValue(int index, String key) {
        if (!(mRoot instanceof List))
            return null;
        List<?> list = (List<?>) mRoot;
        if (index < 0 || index >= list.size())
            return null;
        Object item = list.get(index);
        if (!(item instanceof Map))
            return null;
        return ((Map<?, ?>) item).get(key);
    }

    /**
     * Reads the element whose start tag is the current event and leaves the parser on its end
     * tag.
     */
    private Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            Map<String, Object> dict = new HashMap<>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                // <key>name</key> is followed by the element holding its value.
                String key = parser.nextText();
                parser.nextTag();
                dict.put(key, readValue(parser));
            }
            return dict;
        }
        if ("array".equals(tag)) {
            List<Object> array = new ArrayList<>();
            while (parser.nextTag() == XmlPullParser.START_TAG)
                array.add(readValue(parser));
            return array;
        }
        String text = parser.nextText();
        if ("true".equals(tag))
            return Boolean.TRUE;
        if ("false".equals(tag))
            return Boolean.FALSE;
        if ("integer".equals(tag))
            return Long.valueOf(text.trim());
        return text;
    }
}

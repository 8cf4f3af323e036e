/*
 * Parses a now-playing XML document by collecting the trimmed text of each child element of the
 * root into a map keyed by element name, then builds the song item from the title, artist and
 * album entries of that map.
 */
package com.bridania.master.radio;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The default now-playing document: the stream's SHOUTcast-style metadata as elements,
 * &lt;nowplaying&gt;&lt;StreamTitle/&gt;&lt;StreamArtist/&gt;&lt;StreamAlbum/&gt;&lt;/nowplaying&gt;.
 */
public class DefaultRadioXmlParser implements RadioXmlParser {

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        Map<String, String> tags = new HashMap<>();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Depth 2 means direct children of the root element. If the same name appears twice,
            // the later value overwrites the earlier one in the map.
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                // nextText reads the element's text and leaves the parser on its end tag. An
                // element that holds child elements makes it throw.
                tags.put(parser.getName(), parser.nextText().trim());
            }
        }
        // Lookups use AudioPlayer's key constants, so an element counts only if its name equals a
        // constant exactly. A missing element passes null.
        return AudioPlayer.RadioHistorySongItem.make(tags.get(AudioPlayer.META_KEY_TITLE),
                tags.get(AudioPlayer.META_KEY_ARTIST), tags.get(AudioPlayer.META_KEY_ALBUM));
    }
}

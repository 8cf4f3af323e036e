package com.bridania.master.radio;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * An on-air song list: &lt;Song status="played|playing|next" title="" artist="" album=""/&gt;
 * elements, of which the one playing is on air; null when none is.
 */
public class OSLRadioXmlParser implements RadioXmlParser {

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // The first Song whose status is playing wins, and played or next songs are skipped.
            // Element and status names must match case exactly.
            if (parser.getEventType() == XmlPullParser.START_TAG && "Song".equals(parser.getName())
                    && "playing".equals(parser.getAttributeValue(null, "status"))) {
                return AudioPlayer.RadioHistorySongItem.make(parser.getAttributeValue(null, "title"),
                        parser.getAttributeValue(null, "artist"), parser.getAttributeValue(null, "album"));
            }
        }
        // Reached only when no Song in the whole document is playing.
        return null;
    }
}

package com.bridania.master.radio;

import org.json.JSONObject;

import java.io.InputStream;

import okio.Okio;

/**
 * An iHeartRadio station's now-playing JSON: {"currentTrackMeta": {"title", "artist", "album"}};
 * null when the station plays no track.
 */
public class IHeartRadioParser implements RadioXmlParser {

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream in) throws Exception {
        // The whole stream is read as UTF-8. A body that is not JSON throws, while a missing or
        // non-object currentTrackMeta gives null.
        JSONObject track = new JSONObject(Okio.buffer(Okio.source(in)).readUtf8()).optJSONObject("currentTrackMeta");
        if (track == null) {
            return null;
        }
        // The null defaults leave missing fields null rather than empty.
        return AudioPlayer.RadioHistorySongItem.make(track.optString("title", null), track.optString("artist", null),
                track.optString("album", null));
    }
}

package com.bridania.master.radio;

import java.io.InputStream;

/**
 * Reads a radio's now-playing document (AppPreferences.getRadioInfoUrl) into the song on air.
 */
public interface RadioXmlParser {
    /**
     * The parsers shown return null when nothing is on air and throw on unreadable input.
     */
    AudioPlayer.RadioHistorySongItem parse(InputStream in) throws Exception;
}

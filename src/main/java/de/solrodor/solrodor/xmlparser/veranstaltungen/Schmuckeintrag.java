package de.solrodor.solrodor.xmlparser.veranstaltungen;

import org.simpleframework.xml.Element;

/**
 * Holds optional background and font colour strings; unlike most parser classes here, its getters
 * return null, not "", when an element is missing.
 */
public class Schmuckeintrag {

    @Element(required = false)
    private String hintergrundfarbe;
    @Element(required = false)
    private String schriftfarbe;

    public String getHintergrundfarbe() {
        return hintergrundfarbe;
    }

    public String getSchriftfarbe() {
        return schriftfarbe;
    }

}

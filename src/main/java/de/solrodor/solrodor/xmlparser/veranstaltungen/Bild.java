package de.solrodor.solrodor.xmlparser.veranstaltungen;

import org.simpleframework.xml.Element;

/**
 * Describes one image with optional URLs in three sizes and a description; every getter returns ""
 * for a missing element, so callers can use string methods without null checks.
 */
public class Bild {

    @Element(required = false)
    private String thumbnail;
    @Element(required = false)
    private String medium;
    @Element(required = false)
    private String big;
    @Element(required = false)
    private String beschreibung;

    public String getThumbnail() {
        return thumbnail == null ? "" : thumbnail;
    }

    public String getMedium() {
        return medium == null ? "" : medium;
    }

    /**
     * Veranstaltung.getBilder filters images by the file ending of this value.
     */
    public String getBig() {
        return big == null ? "" : big;
    }

    public String getBeschreibung() {
        return beschreibung == null ? "" : beschreibung;
    }
}

package de.solrodor.solrodor.xmlparser.veranstaltungen;

import org.simpleframework.xml.Element;

/**
 * Holds the organiser's company, phone and website, each optional and returned as "" when missing.
 */
public class Veranstalter {

    @Element(required = false)
    private String firma;
    @Element(required = false)
    private String telefon;
    @Element(required = false)
    private String webseite;

    public String getFirma() {
        return firma == null ? "" : firma;
    }

    public String getTelefon() {
        return telefon == null ? "" : telefon;
    }

    public String getWebseite() {
        return webseite == null ? "" : webseite;
    }

}

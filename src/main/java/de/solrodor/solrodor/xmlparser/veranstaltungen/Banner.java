package de.solrodor.solrodor.xmlparser.veranstaltungen;

import org.simpleframework.xml.Element;

/**
 * Holds an optional banner link read from a CDATA-capable element; getLink gives "" when absent.
 */
public class Banner {
    @Element(data = true, required = false)
    private String link;

    public String getLink(){
        return link == null ? "" : link;
    }
}

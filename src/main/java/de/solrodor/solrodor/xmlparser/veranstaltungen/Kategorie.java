package de.solrodor.solrodor.xmlparser.veranstaltungen;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * Maps an event's category: the id comes from an optional attribute and stays 0 when absent, the
 * name from the element text, given as "" when absent.
 */
public class Kategorie {
    @Attribute(required = false)
    private int id;
    @Text(required = false)
    private String value;

    public int getId(){
        return id;
    }

    public String getValue(){
        return value == null ? "" : value;
    }
}

package de.solrodor.solrodor.xmlparser.veranstaltungen;

import org.simpleframework.xml.Element;

/**
 * Wraps an optional banner; getBanner returns null when absent.
 */
public class Werbung {
    @Element(required = false)
    private Banner banner;

    public Banner getBanner(){
        return banner;
    }
}

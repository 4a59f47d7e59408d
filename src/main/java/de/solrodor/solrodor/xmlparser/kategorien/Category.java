/*
 * Maps one category element: id and name are required by the parser, colour and icon may be
 * missing and then stay null, which the getters pass through.
 */
package de.solrodor.solrodor.xmlparser.kategorien;

import org.simpleframework.xml.Element;

public class Category {

    @Element(required = false)
    private String color;
    @Element
    private int id;

    @Element
    private String kategorie;

    @Element(required = false)
    private String icon;

    public int getId() {
        return id;
    }

    public String getKategorie() {
        return kategorie;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public void setKategorie(String name) {
        kategorie = name;
    }

    public void setId(int id) {
        this.id = id;
    }
}

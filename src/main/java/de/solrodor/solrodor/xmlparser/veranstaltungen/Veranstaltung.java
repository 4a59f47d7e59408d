/*
 * Maps one event with address, coordinates, category, organiser, images, advertising and dates.
 * Most getters hide missing elements: strings become "", nested objects and lists become fresh
 * empty instances. Those fresh instances are not stored, so changes made to them are lost. getPlz
 * and getWerbung return the raw field, which can be null.
 */
package de.solrodor.solrodor.xmlparser.veranstaltungen;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Veranstaltung {
    @Element(required = false)
    private int event_id;

    @Element(required = false)
    private String name;

    @Element(required = false)
    private String ortsteil;

    @Element(required = false)
    private String plz;

    @Element(required = false)
    private String stadt;

    @Element(required = false)
    private String strasse;

    /**
     * Missing coordinates stay at 0, which MyMapView treats as having no position when both are 0.
     */
    @Element(required = false)
    private float lat;

    @Element(required = false)
    private float lng;

    @Element(required = false)
    private int dach;

    @Element(required = false)
    private Schmuckeintrag schmuckeintrag;

    @ElementList(required = false)
    private ArrayList<Bild> bilder;

    /**
     * Defaults to false when absent, which keeps the event off the map.
     */
    @Element(required = false)
    private boolean adresse_exakt;

    @Element(required = false)
    private float entfernung;

    @Element(data = true, required = false)
    private String beschreibung;

    @Element(required = false)
    private Kategorie kategorie;

    @Element(required = false)
    private Veranstalter veranstalter;

    @Element(required = false)
    private Werbung werbung;

    @ElementList(required = false)
    private ArrayList<Termin> termine;

    public Werbung getWerbung() {
        return werbung;
    }

    public int getEventId() {
        return event_id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getOrtsteil() {
        return ortsteil == null ? "" : ortsteil;
    }

    /**
     * Unlike the other address getters, returns null when the element is missing.
     */
    public String getPlz() {
        return plz;
    }

    public String getStadt() {
        return stadt == null ? "" : stadt;
    }

    public String getStrasse() {
        return strasse == null ? "" : strasse;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public int getDach() {
        return dach;
    }

    public Schmuckeintrag getSchmuckeintrag() {
        return schmuckeintrag == null ? new Schmuckeintrag() : schmuckeintrag;
    }

    /**
     * Filters the stored list in place, so repeated calls see the shortened list; the check is
     * case-sensitive, so "a.JPG", "b.gif" and an empty big URL are all removed.
     */
    public ArrayList<Bild> getBilder() {
        // Drops images whose large version is not a jpg or png file
        if (bilder != null) {
            for (int i = 0; i < bilder.size(); i++) {
                String fileEnding = bilder.get(i).getBig();
                if (!fileEnding.endsWith(".jpg") && !fileEnding.endsWith(".jpeg") && !fileEnding.endsWith(".png")) {
                    bilder.remove(i);
                    // Steps back so the element that moved into the removed slot is checked too.
                    i--;
                }
            }
        }
        return bilder == null ? new ArrayList<Bild>() : bilder;
    }

    public boolean isAdresseExakt() {
        return adresse_exakt;
    }

    public float getEntfernung() {
        return entfernung;
    }

    public String getBeschreibung() {
        return beschreibung == null ? "" : beschreibung;
    }

    public Kategorie getKategorie() {
        return kategorie == null ? new Kategorie() : kategorie;
    }

    public Veranstalter getVeranstalter() {
        return veranstalter == null ? new Veranstalter() : veranstalter;
    }

    public ArrayList<Termin> getTermine() {
        return termine == null ? new ArrayList<Termin>() : termine;
    }

}

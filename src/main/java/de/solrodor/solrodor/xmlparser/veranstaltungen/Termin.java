package de.solrodor.solrodor.xmlparser.veranstaltungen;

import de.solrodor.solrodor.helper.H;

import org.joda.time.DateTime;
import org.simpleframework.xml.Element;

/**
 * Maps one dated occurrence of an event; text getters replace a missing element with "", and
 * instances order by date.
 */
public class Termin implements Comparable<Termin> {

    @Element(required = false)
    private String termin_id;
    @Element(required = false)
    private String datum;
    @Element(required = false)
    private String datumwt;
    @Element(required = false)
    private String startzeit;
    @Element(required = false)
    private String endzeit;
    @Element(required = false)
    private String findet_statt;
    @Element(required = false)
    private String link;

    public String getTerminId(){
        return termin_id == null ? "" : termin_id;
    }

    public String getDatum() {
        return datum == null ? "" : datum;
    }

    public String getDatumwt() {
        return datumwt == null ? "" : datumwt;
    }

    public String getStartzeit() {
        return startzeit == null ? "" : startzeit;
    }

    public String getEndzeit() {
        return endzeit == null ? "" : endzeit;
    }

    /**
     * Only the exact text "1" yields true; a missing element or any other value, such as "true",
     * yields false.
     */
    public boolean getFindetStatt() {
        return "1".equals(findet_statt);
    }

    public String getLink() {
        return link == null ? "" : link;
    }

    /**
     * Parses both dates with the XML formatter on each comparison, so sorting large lists reparses
     * repeatedly; two entries on the same instant compare as 0 and keep no further order.
     */
    @Override
    public int compareTo(Termin another) {
        DateTime thisDate = DateTime.parse(datum, H.DATE_TIME_FORMATTER_XML);
        DateTime otherDate = DateTime.parse(another.getDatum(), H.DATE_TIME_FORMATTER_XML);

        if(thisDate.isBefore(otherDate)){
            return -1;
        } else if(thisDate.isAfter(otherDate)){
            return 1;
        }

        return 0;
    }
}

package de.solrodor.solrodor.helper;

import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import org.simpleframework.xml.core.Persister;

/**
 * Reads the event server's XML answers.
 */
public final class XmlTools {

    /** The events of a search answer; none when the answer can't be read. */
    public static Veranstaltungen parseVeranstaltungen(String xml) {
        try {
            return new Persister().read(Veranstaltungen.class, xml, false);
        } catch (Exception e) {
            H.error("parseVeranstaltungen: " + e);
            return new Veranstaltungen();
        }
    }
}

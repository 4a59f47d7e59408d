package de.solrodor.solrodor.interfaces;

import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;

/**
 * Shows the detail page of one event.
 */
public interface ShowDetailListener {
    void showDetails(Veranstaltung v);
}

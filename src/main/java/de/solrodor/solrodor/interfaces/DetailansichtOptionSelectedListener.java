package de.solrodor.solrodor.interfaces;

import android.view.MenuItem;

import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;

/**
 * Handles an item of the detail menu for the event shown.
 */
public interface DetailansichtOptionSelectedListener {
    boolean onOptionsItemSelected(MenuItem item, Veranstaltung v);
}

/*
 * Root of a parsed event list, offering index access, iteration and derived views sorted by date
 * or city. Reads treat a missing list as empty, while add creates it on first use. The sorted
 * views are new lists, so the stored order is never changed.
 */
package de.solrodor.solrodor.xmlparser.veranstaltungen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Veranstaltungen implements Iterable<Veranstaltung> {

    /**
     * Inline and optional, so events sit directly under the root and an empty document leaves the
     * field null.
     */
    @ElementList(inline = true, required = false)
    private ArrayList<Veranstaltung> veranstaltungen;

    /**
     * When no list exists, returns a fresh empty list that is not stored; use add to append.
     */
    public ArrayList<Veranstaltung> getVeranstaltungen() {
        return veranstaltungen == null ? new ArrayList<Veranstaltung>() : veranstaltungen;
    }

    public Veranstaltung get(int position) {
        return veranstaltungen != null ? veranstaltungen.get(position) : null;
    }

    public int size() {
        return veranstaltungen != null ? veranstaltungen.size() : 0;
    }

    @Override
    public Iterator<Veranstaltung> iterator() {
        return new Iterator<Veranstaltung>() {
            int currentIndex = 0;

            @Override
            public boolean hasNext() {
                return veranstaltungen != null && currentIndex < veranstaltungen.size();
            }

            @Override
            public Veranstaltung next() {
                return veranstaltungen.get(currentIndex++);
            }

            @Override
            public void remove() {
                // Removes the element last returned by next()
                veranstaltungen.remove(--currentIndex);
            }
        };
    }

    /**
     * Collects the dates of every event into one list and sorts them with Termin.compareTo, so the
     * result mixes events in date order.
     */
    public ArrayList<Termin> getTermineSortedByDate(){
        ArrayList<Termin> termine = new ArrayList<Termin>();

        if(veranstaltungen != null){
            for(Veranstaltung v : veranstaltungen){
                for(Termin t : v.getTermine()){
                    termine.add(t);
                }
            }
            Collections.sort(termine);
        }
        return termine;
    }

    /**
     * Orders by city with String.compareTo, which is case-sensitive; events without a city get ""
     * and come first.
     */
    public ArrayList<Veranstaltung> getVeranstaltungenSortedByStadt() {
        ArrayList<Veranstaltung> staedte = new ArrayList<Veranstaltung>();

        if (veranstaltungen != null) {
            for (Veranstaltung v : veranstaltungen) {
                staedte.add(v);
            }

            Collections.sort(staedte, new Comparator<Veranstaltung>() {
                @Override
                public int compare(Veranstaltung lhs, Veranstaltung rhs) {
                    return lhs.getStadt().compareTo(rhs.getStadt());
                }
            });
        }
        return staedte;
    }

    /**
     * Returns the event owning the first date with that id, or null; unlike the other readers it
     * iterates the field directly and needs the list to exist.
     */
    public Veranstaltung getByTerminId(String terminId){
        for(Veranstaltung v : veranstaltungen){
            for(Termin t : v.getTermine()){
                if(t.getTerminId().equals(terminId)){
                    return v;
                }
            }
        }
        return null;
    }

    public void add(Veranstaltung veranstaltung) {
        if(veranstaltungen == null) {
            veranstaltungen = new ArrayList<Veranstaltung>();
        }
        veranstaltungen.add(veranstaltung);
    }
}

/*
 * Shows search results grouped by city, with each row's third line showing the event's street.
 */
package de.solrodor.solrodor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.solrodor.solrodor.R;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.util.ArrayList;

public class SuchergebnisseStadtAdapter extends SuchergebnisseBaseAdapter
{
	public SuchergebnisseStadtAdapter(Veranstaltungen veranstaltungen, ArrayList<Veranstaltung> sortedBy)
	{
		// Passing null appointments puts the base class in city mode, so each position indexes the
		// sorted event list directly.
		super(veranstaltungen, null, sortedBy);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final View rowView = super.getView(position, convertView, parent);
		
		Veranstaltung veranstaltung = mSorted.get(position);
		
		TextView thirdLine = (TextView) rowView.findViewById(R.id.textViewThirdLine);
		thirdLine.setText(veranstaltung.getStrasse());
		
		return rowView;
	}
}

/*
 * Shows search results grouped by date, with each row's third line showing the street of the event
 * behind each appointment.
 */
package de.solrodor.solrodor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.solrodor.solrodor.R;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.util.ArrayList;

public class SuchergebnisseTerminAdapter extends SuchergebnisseBaseAdapter
{
	public SuchergebnisseTerminAdapter(Veranstaltungen veranstaltungen, ArrayList<Termin> termine)
	{
		super(veranstaltungen, termine, null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final View rowView = super.getView(position, convertView, parent);
		
		// The event is looked up by the appointment's id, as the base getView did, because the
		// base class does not hand back the event it resolved.
		Veranstaltung veranstaltung = mVeranstaltungen.getByTerminId(mTermine.get(position).getTerminId());
		
		TextView thirdLine = (TextView) rowView.findViewById(R.id.textViewThirdLine);
		thirdLine.setText(veranstaltung.getStrasse());
		
		return rowView;
	}
}

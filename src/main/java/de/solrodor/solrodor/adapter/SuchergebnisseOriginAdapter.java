/*
 * Shows search results in date mode, where the third line of each row gives the event's distance
 * from a named place.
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

public class SuchergebnisseOriginAdapter extends SuchergebnisseBaseAdapter
{
	private final String mLocality;
	
	public SuchergebnisseOriginAdapter(Veranstaltungen veranstaltungen, ArrayList<Termin> termine)
	{
		// The one-argument form passes an empty locality, so getView never touches the third line.
		this(veranstaltungen, termine, "");
	}
	
	public SuchergebnisseOriginAdapter(Veranstaltungen veranstaltungen, ArrayList<Termin> termine, String locality)
	{
		super(veranstaltungen, termine, null);
		this.mLocality = locality;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final View rowView = super.getView(position, convertView, parent);
		
		// The event is resolved again by appointment id, the same lookup the base getView made for
		// this position, because that method returns only the view.
		Veranstaltung veranstaltung = mVeranstaltungen.getByTerminId(mTermine.get(position).getTerminId());
		
		if (mLocality != null && !mLocality.equals(""))
		{
			TextView thirdLine = (TextView) rowView.findViewById(R.id.textViewThirdLine);
			// The event's distance and the locality fill the two format arguments of the distance
			// string resource.
			thirdLine.setText(mContext.getResources().getString(R.string.entfernung_km, veranstaltung.getEntfernung(), mLocality));
		}
		
		return rowView;
	}
}

/*
 * Shows a list of appointments with one row per index across three parallel long arrays: day,
 * start time and end time. getCount takes its length from the day array alone, so both time arrays
 * must be at least as long. getView prints the day with the long date formatter and puts both
 * times into a formatted string resource.
 */
package de.solrodor.solrodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;

/**
 * Adapter for a list of dates with their time ranges.
 * 
 */
public class StellplatzanfrageTerminAdapter extends BaseAdapter
{
	private final Context			mContext;
	private final LayoutInflater	mInflater;
	/**
	 * These are parallel arrays indexed by list position, and each value is passed to a Joda
	 * formatter's print(long), which reads it as an epoch millisecond instant.
	 */
	private final long[] termineDays;
	private final long[] termineTimeFrom;
	private final long[] termineTimeTo;

	public StellplatzanfrageTerminAdapter(Context context, long[] termineDays, long[] termineTimeFrom, long[] termineTimeTo)
	{
		mContext = context;
		this.termineDays = termineDays;
		this.termineTimeFrom = termineTimeFrom;
		this.termineTimeTo = termineTimeTo;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Get the view for an item inside the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = mInflater.inflate(R.layout.list_item_detail_termine_termin, parent, false);
		
		TextView textDatum = (TextView) rowView.findViewById(R.id.textViewDatum);
		TextView textZeit = (TextView) rowView.findViewById(R.id.textViewZeit);
		
		textDatum.setText(H.DATE_TIME_FORMATTER_LONG.print(termineDays[position]));
		// The string resource takes the start time as its first format argument and the end time
		// as its second.
		textZeit.setText(mContext.getResources().getString(R.string.zeitraum_von_bis_uhr,
				H.DATE_TIME_FORMATTER_XML_TIME.print(termineTimeFrom[position]),
				H.DATE_TIME_FORMATTER_XML_TIME.print(termineTimeTo[position])));
		
		return rowView;
	}

	/**
	 * The number of termine.
	 */
	@Override
	public int getCount()
	{
		return termineDays.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}

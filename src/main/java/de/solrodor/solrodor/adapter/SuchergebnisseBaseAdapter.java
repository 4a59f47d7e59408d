/*
 * Base class for search result lists in which each row shows one event and rows are grouped under
 * sticky section headers. The constructor fixes one of two modes. If an appointment list is given,
 * each row is an appointment resolved to its event through getByTerminId, and headers show dates.
 * Otherwise rows come straight from the presorted event list, and headers show city names. getView
 * fills the shared row layout; subclasses call it first and then set the third text line
 * themselves.
 */
package de.solrodor.solrodor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Baseclass for search adapter.
 * 
 */
public abstract class SuchergebnisseBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
	protected final Context											mContext = MainActivity.getContext();
	protected final ArrayList<Termin>					mTermine;
	protected final ArrayList<Veranstaltung> mSorted;
	protected final Veranstaltungen							mVeranstaltungen;
	protected final LayoutInflater									mInflater;
	protected boolean																mSortByTermin;

	public SuchergebnisseBaseAdapter(Veranstaltungen veranstaltungen, ArrayList<Termin> termine,
			ArrayList<Veranstaltung> sorted)
	{
		this.mTermine = termine;
		this.mSorted = sorted;
		this.mVeranstaltungen = veranstaltungen;
		this.mInflater = LayoutInflater.from(MainActivity.getContext());
		// A non-null appointment list selects date mode even if a sorted list is also passed.
		// Every method branches on this flag, so the list it selects must not be null.
		this.mSortByTermin = this.mTermine != null;
	}

	/**
	 * Get the view for an item inside the list.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_suchergebnisse, parent, false);

		Veranstaltung veranstaltung;
		
		if (mSortByTermin)
			veranstaltung = mVeranstaltungen.getByTerminId(mTermine.get(position).getTerminId());
		else
			veranstaltung = mSorted.get(position);
		
		ImageView imageKategorie = (ImageView) rowView.findViewById(R.id.imageViewKategorie);
		ImageView imageDach = (ImageView) rowView.findViewById(R.id.imageViewDach);
		TextView firstLine = (TextView) rowView.findViewById(R.id.textViewFirstLine);
		TextView secondLine = (TextView) rowView.findViewById(R.id.textViewSecondLine);
		TextView thirdLine = (TextView) rowView.findViewById(R.id.textViewThirdLine);
		TextView fourthLine = (TextView) rowView.findViewById(R.id.textViewFourthLine);
		
		// The category icon is read from an internal-storage file named after the category id; for
		// example, id 12 opens the file "12". If the file cannot be opened, the error is logged
		// and the row gets no category background.
		int kategorieId = veranstaltung.getKategorie().getId();
		try
		{
			FileInputStream fis = mContext.openFileInput(kategorieId + "");
			Drawable kategorieImage = new BitmapDrawable(mContext.getResources(), fis);
			fis.close();
			// setBackground exists only from API 16 (Jelly Bean), so older devices use the
			// deprecated setBackgroundDrawable; this branch is why the method suppresses the
			// NewApi lint check.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				//noinspection deprecation
				imageKategorie.setBackgroundDrawable(kategorieImage);
			else
				imageKategorie.setBackground(kategorieImage);
		}
		catch (IOException e)
		{
			H.error(getClass().getSimpleName() + " no category image found on internal memory!");
		}
		
		// A value of 2 or more shows the roof icon; for lower values the image keeps whatever the
		// layout defines.
		if (veranstaltung.getDach() >= 2)
			imageDach.setBackgroundResource(R.drawable.ic_dach);
		
		firstLine.setText(veranstaltung.getVeranstalter().getFirma());
		secondLine.setText(veranstaltung.getName());
		fourthLine.setText(veranstaltung.getPlz() + " " + veranstaltung.getStadt());
		
		// Highlight colours apply only when the event has this entry, and an empty or null colour
		// string skips just that one colour.
		if (veranstaltung.getSchmuckeintrag() != null
				&& !veranstaltung.getSchmuckeintrag().equals(""))
		{
			String strHintergrund = veranstaltung.getSchmuckeintrag().getHintergrundfarbe();
			if (strHintergrund != null && !strHintergrund.equals(""))
			{
				// Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a color name. It
				// throws IllegalArgumentException for anything else; such a color is left out.
				try
				{
					int hintergrundfarbe = Color.parseColor(strHintergrund);
					rowView.setBackgroundColor(hintergrundfarbe);
				}
				catch (IllegalArgumentException e)
				{
				}
			}
			
			String strSchriftfarbe = veranstaltung.getSchmuckeintrag().getSchriftfarbe();
			if (strSchriftfarbe != null && !strSchriftfarbe.equals(""))
			{
				try
				{
					// One colour is used for all four lines, including the third line that
					// subclasses fill after this method returns.
					int schriftfarbe = Color.parseColor(strSchriftfarbe);
					firstLine.setTextColor(schriftfarbe);
					secondLine.setTextColor(schriftfarbe);
					thirdLine.setTextColor(schriftfarbe);
					fourthLine.setTextColor(schriftfarbe);
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		}

		return rowView;
	}

	/**
	 * The recycled header view is reused through its tag holder, so findViewById runs only when a
	 * header is first inflated.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		HeaderViewHolder holder;
		if (convertView == null)
		{
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.list_section_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String headerText;
		
		// The label must come from the same field that getHeaderId uses, so that each header's
		// text matches the group it heads.
		if (mSortByTermin)
		{
			DateTime date = DateTime.parse(mTermine.get(position).getDatum(), H.DATE_TIME_FORMATTER_XML);
			headerText = H.DATE_TIME_FORMATTER_LONG.print(date);
		}
		else
		{
			headerText = mSorted.get(position).getStadt();
		}
		
		holder.text.setText(headerText);

		return convertView;
	}

	/**
	 * Consecutive rows with equal ids share one header. In date mode the id is the millisecond
	 * instant of the parsed date, so appointments on the same date fall under one header. In city
	 * mode the id is the hash code of the city string, so rows with identical city names group
	 * together.
	 */
	@Override
	public long getHeaderId(int position)
	{
		if (mSortByTermin)
		{
			DateTime date = DateTime.parse(mTermine.get(position).getDatum(), H.DATE_TIME_FORMATTER_XML);
			return date.getMillis();
		}
		else
		{
			return mSorted.get(position).getStadt().hashCode();
		}
	}

	class ViewHolder
	{
		TextView text;
	}

	class HeaderViewHolder
	{
		TextView text;
	}

	/**
	 * The number of events.
	 */
	@Override
	public int getCount()
	{
		// Counts whichever list the mode selected; in date mode this is the number of
		// appointments, not the number of distinct events.
		return mSortByTermin ? mTermine.size() : mSorted.size();
	}

	/**
	 * Get the event based on a position.
	 */
	@Override
	public Object getItem(int position)
	{
		// Returns a Termin in date mode and a Veranstaltung in city mode, so callers must check
		// the type before casting.
		return mSortByTermin ? mTermine.get(position) : mSorted.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}

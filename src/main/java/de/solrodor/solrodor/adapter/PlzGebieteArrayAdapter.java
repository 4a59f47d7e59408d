/*
 * Supplies rows for a list of postal code area names, one freshly inflated row per string,
 * optionally with a drawable beside each name that is chosen by the row's position.
 */
package de.solrodor.solrodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;

/**
 * Array adapter for the list of postal code areas.
 * 
 */
public class PlzGebieteArrayAdapter extends ArrayAdapter<String>
{
	/**
	 * This field and the super call both take the context from MainActivity.getContext(), not from
	 * a constructor parameter.
	 */
	private final Context context = MainActivity.getContext();
	private final String[] values;
	/**
	 * When false, getView leaves the icon view exactly as the layout inflates it.
	 */
	private final boolean	showIcons;

	public PlzGebieteArrayAdapter(String[] values, boolean showIcons)
	{
		super(MainActivity.getContext(), R.layout.list_item_plz_gebiet, values);
		this.values = values;
		this.showIcons = showIcons;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_plz_gebiet, parent, false);
		
		TextView textViewPlzGebiet = (TextView) rowView.findViewById(R.id.textViewPlzGebiet);
		textViewPlzGebiet.setText(values[position]);
		
		if(showIcons){
			// icons are looked up by name: plz_0, plz_1, ...
			ImageView imageViewPlzNummer = (ImageView) rowView.findViewById(R.id.imageViewPlzNummer);
			// Position 3 gives the name "plz_3"; getIdentifier returns 0 when no drawable of that
			// name exists, and setBackgroundResource(0) then leaves the icon with no background.
			String imgName = "plz_" + position;
			String packageName = context.getPackageName();
			int plzImageId = context.getResources().getIdentifier(imgName, "drawable", packageName);
			imageViewPlzNummer.setBackgroundResource(plzImageId);
		}
		
		return rowView;
	}
}

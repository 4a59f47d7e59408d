/*
 * Lists categories as checkable text rows and checks the one whose id matches the id stored under
 * "prefs suchkrit kategorie". When no id is stored, the default of -1 is used. Item ids are the
 * category ids, not positions.
 */
package de.solrodor.solrodor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.xmlparser.kategorien.Categories;
import de.solrodor.solrodor.xmlparser.kategorien.Category;

import java.util.ArrayList;

public class KategorieAdapter extends BaseAdapter {

	// Felder
	private final Categories mCategories;
	protected final Context mContext = MainActivity.getContext();
	protected final LayoutInflater mInflater;
	private final SharedPreferences mPrefs;
	/**
	 * Reread from preferences for every row, so a new selection shows on the next redraw.
	 */
	private int mSelectedId;

	public KategorieAdapter(Categories categories) {
		mCategories = categories;
		mInflater = LayoutInflater.from(MainActivity.getContext());
		mPrefs = mContext.getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows are never recycled, so an unmatched row needs no explicit unchecking.
		View rowView = inflater.inflate(R.layout.list_item_kategorie, parent, false);
		ArrayList<Category> categories = mCategories.getCategories();
		CheckedTextView checkedTextView = (CheckedTextView) rowView.findViewById(R.id.textView);
		checkedTextView.setText(categories.get(position).getKategorie());
		mSelectedId = mPrefs.getInt("prefs suchkrit kategorie", -1);

		// Only the matching row is checked; the default -1 matches no row unless a category has id
		// -1.
		if (categories.get(position).getId() == mSelectedId) {
			checkedTextView.setChecked(true);
		}
		return rowView;
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the category id, so click callbacks receive that id directly.
		return mCategories.get(position).getId();
	}

}

package de.solrodor.solrodor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import de.solrodor.solrodor.adapter.KategorieAdapter;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.xmlparser.kategorien.Categories;
import de.solrodor.solrodor.xmlparser.kategorien.Category;

/**
 * Shows the category list and stores the tapped category id straight into the "prefs suchkrit"
 * preferences. The list is read from the categories file, with an "all categories" entry (id -1)
 * added at the top. The OK button keeps the new choice, while Back restores the id that was stored
 * when the screen opened.
 */
public class KategorieActivity extends FragmentActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private int mPreviouslySelectedId;
	
	private SharedPreferences mSuchkritPrefs;
	
	private Categories mCategories;

	private Button mButtonOk;

	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kategorie);
		
		mSuchkritPrefs = this.getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS);
		
		mCategories = H.readCategoriesFile();
		
		// category "show all"
		Category category = new Category();
		category.setKategorie(this.getString(R.string.alle_kategorien));
		category.setId(-1);
		// Inserting at index 0 puts "all categories" first, and its id -1 matches the default used
		// when no category is stored.
		mCategories.getCategories().add(0, category);
		
		int selectedId = mSuchkritPrefs.getInt("prefs suchkrit kategorie", -1);
		boolean exists = mCategories.checkCategoryIdExists(selectedId);
		// If the stored id no longer appears in the file, it falls back to -1, so a removed
		// category is not kept as the selection.
		if(!exists) {
			mSuchkritPrefs.edit().putInt("prefs suchkrit kategorie", -1).commit();
		}
		// Saved for onBackPressed, so Back can undo any taps made on this screen.
		mPreviouslySelectedId = mSuchkritPrefs.getInt("prefs suchkrit kategorie", -1);
		
		initView();
	}
	
	private void initView() {
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setAdapter(new KategorieAdapter(mCategories));
		mListView.setOnItemClickListener(this);
		
		mButtonOk = (Button) findViewById(R.id.buttonOk);
		mButtonOk.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
		// The id comes from the adapter, not the row position, because the list holds the added
		// "all" entry and the file's categories with their own ids.
		int itemId = (int) adapter.getItemId(position);
		
		H.info("kategorie-id: "+itemId);
		
		mSuchkritPrefs.edit().putInt("prefs suchkrit kategorie", itemId).commit();
		
		// Redraws the rows after the preference changes, so the list shows the new selection.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.buttonOk:
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Writes back the id from onCreate before closing, which turns Back into a cancel, whereas
		// OK just finishes and keeps the last tapped id.
		mSuchkritPrefs.edit().putInt("prefs suchkrit kategorie", mPreviouslySelectedId).commit();
		super.onBackPressed();
	}
	
}

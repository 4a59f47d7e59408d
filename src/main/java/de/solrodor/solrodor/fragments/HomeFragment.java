/*
 * Shows the search settings kept in the "prefs suchkrit" shared preferences: a radius slider, the
 * chosen time range and the chosen category. initView runs on every onResume, so values changed in
 * the date or category activities opened from here appear on return. The slider value is the
 * stored radius minus 10; the label follows it while dragging and the value is stored only when
 * the touch ends. The menu resets the activity's action bar to title and logo without a custom
 * view.
 */
package de.solrodor.solrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import de.solrodor.solrodor.DatepickerActivity;
import de.solrodor.solrodor.ImpressumActivity;
import de.solrodor.solrodor.KategorieActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.xmlparser.kategorien.Categories;
import de.solrodor.solrodor.xmlparser.kategorien.Category;

public class HomeFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	private TextView textSeekbarUmkreis;
	private ActionBar actionBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionBar = ((AppCompatActivity)activity).getSupportActionBar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		initView(getView());
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The action bar is shared with other fragments, which may leave a custom view on it, so
		// each display setting is restored here.
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayShowCustomEnabled(false);
	}
	
	
	private void initView(View view) {
		
		SharedPreferences suchkritPrefs = getActivity().getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = suchkritPrefs.edit();
		
		textSeekbarUmkreis = (TextView)view.findViewById(R.id.textSeekBarUmkreis);
		// Without a stored radius 20 is used, so the slider starts at progress 10.
		int umkreis = suchkritPrefs.getInt("prefs suchkrit radius", 20);
		String km = getString(R.string.km, umkreis);
		textSeekbarUmkreis.setText(km);
		SeekBar seekbarUmkreis = (SeekBar)view.findViewById(R.id.seekBarUmkreis);
		seekbarUmkreis.setOnSeekBarChangeListener(this);
		// Progress is the radius less 10, as onStopTrackingTouch stores progress+10.
		seekbarUmkreis.setProgress(umkreis - 10);
		
		
		view.findViewById(R.id.layZeitraum).setOnClickListener(this);
		TextView textButtonZeitraum = (TextView)view.findViewById(R.id.textButtonZeitraum);
		long from = suchkritPrefs.getLong("prefs suchkrit zeitraum von", H.PREFS_SUCHKRIT_ZEITRAUM_VON_DEFAULT);
		long to = suchkritPrefs.getLong("prefs suchkrit zeitraum bis", H.PREFS_SUCHKRIT_ZEITRAUM_BIS_DEFAULT);
		String zeitraumString = getResources().getString(R.string.zeitraum_von_bis, H.DATE_TIME_FORMATTER.print(from), H.DATE_TIME_FORMATTER.print(to));
		textButtonZeitraum.setText(zeitraumString);
		
		view.findViewById(R.id.layKategorie).setOnClickListener(this);
		TextView textViewKategorie = (TextView)view.findViewById(R.id.textViewKategorie);
		Categories categories = H.readCategoriesFile();
		// -1 stands for all categories; an id not found in the categories file is written back as
		// -1, so the stored criterion matches the label shown.
		int kategorieId = suchkritPrefs.getInt("prefs suchkrit kategorie", -1);
		Category activeCategory = categories.getById(kategorieId);
		if(activeCategory!=null) {
			textViewKategorie.setText(activeCategory.getKategorie());
		} else {
			textViewKategorie.setText(R.string.alle_kategorien);
			edit.putInt("prefs suchkrit kategorie", -1);
			edit.apply();
		}
		
		view.findViewById(R.id.layImpressum).setOnClickListener(this);
	}

	
	
	@Override
	public void onClick(View v) {
		// Each row opens its own activity, and the settings it changes are read again by initView
		// when this fragment resumes.
		switch (v.getId()) {
		case R.id.layZeitraum:
			Intent intent = new Intent(getActivity(), DatepickerActivity.class);
			startActivity(intent);
			break;
		case R.id.layKategorie:
			intent = new Intent(getActivity(), KategorieActivity.class);
			startActivity(intent);
			break;
		case R.id.layImpressum:
			intent = new Intent(getActivity(), ImpressumActivity.class);
			startActivity(intent);
			break;
		default:
			H.log(getClass().getSimpleName() + " onClick: no matching case");
			break;
		}
	}

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is shifted by 10 to match what onStopTrackingTouch stores; progress 15 shows
		// and saves 25.
		String km = getString(R.string.km, progress+10);
		textSeekbarUmkreis.setText(km);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the final position is saved, when the finger lifts; intermediate progress changes
		// only update the label.
		SharedPreferences.Editor edit = getActivity().getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS).edit();
		edit.putInt("prefs suchkrit radius", seekBar.getProgress()+10);
		edit.apply();
	}
}

/*
 * Shows one event as a sticky-header list with three or four rows, one section per row: general
 * data, dates, pictures and description. The picture row exists only when the event has pictures.
 * getCount and getHeaderId read positionIds, whose length follows mHasBilder, while getView and
 * getHeaderView map the same positions onto sections and skip the picture section when it is
 * absent. Each date row opens the calendar insert screen through AddTerminToCalenderListener. Each
 * thumbnail is loaded in the background by ImageFetcher and opens ImageGalleryActivity with every
 * big URL. Toggling the favourite checkbox updates the favourites and sets a refresh flag in
 * shared preferences.
 */
package de.solrodor.solrodor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.solrodor.solrodor.ImageGalleryActivity;
import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.helper.HtmlTools;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Bild;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 
 * Wird in der Detailansicht benutzt um eine Veranstaltung an zu zeigen.
 * 
 */
public class DetailansichtBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter, CompoundButton.OnCheckedChangeListener {

	// Konstanten
	private final int LIST_ITEM_MARKTINFOS = 0;
	/**
	 * Positions 1 to 3 are only valid when pictures exist; without pictures the description sits
	 * at position 2 and LIST_ITEM_BILDER is never rendered.
	 */
	private final int LIST_ITEM_TERMINE = 1;
	private final int LIST_ITEM_BILDER = 2;
	private final int LIST_ITEM_BESCHREIBUNG = 3;
	
	// Felder
	private final Context mContext;
	/**
	 * The single event that every row renders; getItem returns it for each position.
	 */
	private final Veranstaltung mVeranstaltung;
	/**
	 * Collects the date rows from the fourth one onward so the "show all" button can reveal them;
	 * entries are added each time the date row is built and are never removed.
	 */
	private final HashSet<View> mHiddenTermine;
	/**
	 * Decided once in the constructor, so adding pictures to the event later does not change the
	 * row count or the header mapping.
	 */
	private final boolean mHasBilder;
	/**
	 * One header id per row, so each row gets its own sticky header; its length is also the row
	 * count.
	 */
	private final long[] positionIds;
	private final LayoutInflater mInflater;

	/**
	 * The context comes from MainActivity.getContext() rather than from a parameter, so
	 * MainActivity must have set it before this adapter is created.
	 */
	public DetailansichtBaseAdapter(Veranstaltung veranstaltung) {
		mContext = MainActivity.getContext();
		mVeranstaltung = veranstaltung;
		mHiddenTermine = new HashSet<View>();
		// For example, 0 pictures gives {0, 1, 2} and a count of 3, while 2 pictures gives {0, 1,
		// 2, 3} and a count of 4.
		mHasBilder = mVeranstaltung.getBilder().size() != 0;
		if (mHasBilder) { 
			// Für jedes Feld ein Item
			positionIds = new long[] { 0, 1, 2, 3 };
		} else {
			positionIds = new long[] { 0, 1, 2 };
		}
		mInflater = LayoutInflater.from(MainActivity.getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never recycled because every branch inflates a fresh row; only a position
		// that matches no branch returns convertView unchanged.
		View rowView = convertView;
		if (position == LIST_ITEM_MARKTINFOS) {

			/* ---- Allgemeinedaten Anzeigen---- */
			rowView = mInflater.inflate(R.layout.list_item_detail_marktinformationen, parent, false);

			PublisherAdView adView = (PublisherAdView) rowView.findViewById(R.id.adView);
			// loadAd logs an error and skips loading when the view or the request is null.
			loadAd(adView, HtmlTools.generateAdRequest());
			
			WebView webView = (WebView) rowView.findViewById(R.id.webViewVeranstalterAd);				// WebView wird eingerichtet
			// The client is set before the HtmlTools call below, which receives this web view
			// together with the ad view.
			webView.setWebViewClient(new HtmlTools.WebViewClientExtension(mContext));
			HtmlTools.loadCustomAdIfAvailable(mVeranstaltung, adView, webView);
			
			View headline = rowView.findViewById(R.id.layoutHeadline);
			
			// The stored state is applied before the listener is attached, so the initial
			// setChecked does not trigger onCheckedChanged and rewrite the favourites or the
			// refresh flag.
			CheckBox checkBoxFavorit = (CheckBox) rowView.findViewById(R.id.buttonFavorit);		// ausgewähle Veranstaltungen im Adapter markieren
			checkBoxFavorit.setChecked(H.isFavorite(mVeranstaltung));
			checkBoxFavorit.setOnCheckedChangeListener(this);
			TextView textViewName = (TextView) rowView.findViewById(R.id.textViewName);
			TextView textViewVeranstalterFirma = (TextView) rowView.findViewById(R.id.textViewVeranstalterFirma);
			TextView textViewStrasse = (TextView) rowView.findViewById(R.id.textViewStrasse);
			TextView textViewPlzUndStadt = (TextView) rowView.findViewById(R.id.textViewPlzUndStadt);
			TextView textViewVeranstalterTelefon = (TextView) rowView.findViewById(R.id.textViewVeranstalterTelefon);
			TextView textViewVeranstalterWebseite = (TextView) rowView.findViewById(R.id.textViewVeranstalterWebseite);

			TextView textViewDach = (TextView) rowView.findViewById(R.id.textViewDach);
			TextView textViewKategorie = (TextView) rowView.findViewById(R.id.textViewKategorie);

			// Each field is hidden with GONE when its value is null or empty.
			setTextOrVisibility(textViewName, mVeranstaltung.getName());
			setTextOrVisibility(textViewVeranstalterFirma, mVeranstaltung.getVeranstalter().getFirma());
			setTextOrVisibility(textViewStrasse, mVeranstaltung.getStrasse());
			// The concatenation always contains at least the space, so setTextOrVisibility never
			// hides this view.
			setTextOrVisibility(textViewPlzUndStadt, mVeranstaltung.getPlz() + " " + mVeranstaltung.getStadt());
			setTextOrVisibility(textViewVeranstalterTelefon, mVeranstaltung.getVeranstalter().getTelefon());
			setTextOrVisibility(textViewVeranstalterWebseite, mVeranstaltung.getVeranstalter().getWebseite());

			// Die Dach Krieterien sind als Index in das Array R.array.dach gespeichert
			setTextOrVisibility(textViewDach, mContext.getResources().getStringArray(R.array.dach)[mVeranstaltung.getDach()]);
			setTextOrVisibility(textViewKategorie, mVeranstaltung.getKategorie().getValue());

			// The background and text colours are only touched when the optional decoration entry
			// is present; the background goes to the headline block and the text colour only to
			// the name.
			if (mVeranstaltung.getSchmuckeintrag() != null && !mVeranstaltung.getSchmuckeintrag().equals("")) {
				// überprüfen ob eine der optionalen Felder im XML vorhanden sind um ein Background und Textfarbe zu setzen
				String strHintergrund = mVeranstaltung.getSchmuckeintrag().getHintergrundfarbe();
				if (strHintergrund != null && !strHintergrund.equals("")) {
					// Color.parseColor throws IllegalArgumentException on a value it cannot read,
					// for example anything other than #RRGGBB, #AARRGGBB or a known colour name;
					// such a colour is left out.
					try {
						int hintergrundfarbe = Color.parseColor(strHintergrund);
						headline.setBackgroundColor(hintergrundfarbe);
					} catch (IllegalArgumentException e) {
					}
				}
				String strSchriftfarbe = mVeranstaltung.getSchmuckeintrag().getSchriftfarbe();
				if (strSchriftfarbe != null && !strSchriftfarbe.equals("")) {
					try {
						int schriftfarbe = Color.parseColor(strSchriftfarbe);
						textViewName.setTextColor(schriftfarbe);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		} else if (position == LIST_ITEM_TERMINE) { // Termine

			/* ---- Termine Anzeigen---- */
			rowView = mInflater.inflate(R.layout.list_item_detail_termine, parent, false);
			LinearLayout layoutTermine = (LinearLayout) rowView.findViewById(R.id.layoutTermine);
			// Clears any children the layout brings along, so only the generated date rows remain.
			layoutTermine.removeAllViews();
			ArrayList<Termin> termine = mVeranstaltung.getTermine();
			// Every date becomes its own clickable row that hands this Termin to the calendar
			// listener.
			for (int i = 0; i < termine.size(); i++) {
				Termin t = termine.get(i);
				View layoutSingleTermin = mInflater.inflate(R.layout.list_item_detail_termine_termin, layoutTermine, false);
				layoutSingleTermin.setOnClickListener(new AddTerminToCalenderListener(t));
				TextView textDatum = (TextView) layoutSingleTermin.findViewById(R.id.textViewDatum);
				TextView textZeit = (TextView) layoutSingleTermin.findViewById(R.id.textViewZeit);
				textDatum.setText(t.getDatumwt());
				// The start and end times are passed as format arguments to the resource string.
				textZeit.setText(mContext.getResources().getString(R.string.zeitraum_von_bis_uhr, t.getStartzeit(), t.getEndzeit()));
				// Indices 0 to 2 stay visible; for example, 5 dates hide indices 3 and 4 and add
				// them to mHiddenTermine.
				if (i >= 3) {
					layoutSingleTermin.setVisibility(View.GONE);
					mHiddenTermine.add(layoutSingleTermin);
				}
				layoutTermine.addView(layoutSingleTermin);
			}
			int anzahlTermine = termine.size();
			// The button appears only with four or more dates; a click shows every view collected
			// in mHiddenTermine and then hides the button itself.
			if (anzahlTermine > 3) {
				Button buttonZeigeAlle = (Button) mInflater.inflate(R.layout.button_zeige_alle, layoutTermine, false);
				buttonZeigeAlle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View b) {
						for (View v : mHiddenTermine) {
							v.setVisibility(View.VISIBLE);
						}
						b.setVisibility(View.GONE);
					}
				});
				layoutTermine.addView(buttonZeigeAlle);
			}
			// Wenn kein Termin vorhanden ist, wird ein Hinweis angezeigt
			if (anzahlTermine == 0) {
				TextView noTermine = new TextView(mContext);
				noTermine.setText(R.string.no_termin);
				noTermine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				noTermine.setGravity(Gravity.CENTER);
				noTermine.setTextColor(mContext.getResources().getColor(android.R.color.black));
				noTermine.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
				// 12dp is converted to pixels so the padding scales with screen density.
				int paddingDp = H.convertDpToPixel(12f);
				noTermine.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
				layoutTermine.addView(noTermine);
			}
			// Without a picture section the extra banner is appended here; otherwise the picture
			// row gets it. Exactly one of these two rows carries the inline banner.
			if (!mHasBilder) {
				addAdView(layoutTermine);
			}
		} else if (mHasBilder && position == LIST_ITEM_BILDER) { // Bilder

			// Ähnliches verfahren wie bei den Termine

			/* ---- Bilder Anzeigen---- */
			rowView = mInflater.inflate(R.layout.list_item_detail_bilder, parent, false);
			LinearLayout layoutBilder = (LinearLayout) rowView.findViewById(R.id.layoutBilder);
			layoutBilder.removeAllViews();
			ArrayList<Bild> bilder = mVeranstaltung.getBilder();
			// All big URLs are collected first so that every thumbnail click passes the complete
			// list and the gallery can page through every picture.
			final ArrayList<String> bildUrls = new ArrayList<String>();
			for (Bild bild : bilder) {
				bildUrls.add(bild.getBig());
			}
			int i = 0;
			for (Bild b : bilder) {
				RelativeLayout layoutSingleImage = (RelativeLayout) mInflater.inflate(R.layout.list_item_detail_bilder_bild, layoutBilder, false);
				ImageView image = (ImageView) layoutSingleImage.findViewById(R.id.imageViewBild);
				// The thumbnail uses the medium URL and loads on a background thread; a new task
				// starts for each picture every time this row is built.
				new ImageFetcher(b.getMedium(), image).execute();
				
				// A final copy of the loop index is captured for the click handler; the third
				// picture gets 2, which the gallery uses as its start position.
				final int imagePos = i;
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle extras = new Bundle();
						extras.putInt("extra current img pos", imagePos);
						extras.putStringArrayList("extra img urls", bildUrls);
						Intent intent = new Intent(mContext, ImageGalleryActivity.class);
						intent.putExtras(extras);
						// mContext comes from MainActivity.getContext() and is not guaranteed to
						// be an Activity, and Android requires this flag to start an activity from
						// a non-Activity context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);					
					}
				});
				
				i++;

				layoutBilder.addView(layoutSingleImage);
			}
			addAdView(layoutBilder);
		} else if (mHasBilder && position == LIST_ITEM_BESCHREIBUNG || !mHasBilder && position == 2) { // Beschreibung

			/* ---- Beschreibung Anzeigen---- */
			rowView = mInflater.inflate(R.layout.list_item_detail_beschreibung, parent, false);
			WebView webViewBeschreibung = (WebView) rowView.findViewById(R.id.webViewBeschreibung);
			webViewBeschreibung.setWebViewClient(new HtmlTools.WebViewClientExtension(mContext));
			webViewBeschreibung.loadData(mVeranstaltung.getBeschreibung(), "text/html; charset=utf-8", "utf-8"); //Ausgabe der Beschreibung
		}
		return rowView;
	}

	/**
	 * Builds a smart banner in code with the unit id from resources, adds it as the layout's last
	 * child and then requests an ad.
	 */
	private void addAdView(LinearLayout layout) {
		PublisherAdView adView = new PublisherAdView(mContext);
		adView.setAdSizes(AdSize.SMART_BANNER);
		adView.setAdUnitId(mContext.getResources().getString(R.string.ad_mob_unit_id));
		layout.addView(adView);
		loadAd(adView, HtmlTools.generateAdRequest());
	}

	/**
	 * Guards both arguments; a null value only produces a logged error naming this class, so a
	 * missing ad never stops the row from being built.
	 */
	private void loadAd(PublisherAdView adView, PublisherAdRequest publisherAdRequest) {
		if (adView == null) {
			H.error(getClass().getSimpleName() + ".loadAd(): adView == null");
		} else if (publisherAdRequest == null) {
			H.error(getClass().getSimpleName() + ".loadAd(): adRequest == null");
		} else {
			adView.loadAd(publisherAdRequest);
		}
	}
	
	

	@Override
	public boolean isEnabled(int position) {
		return false; // Liste dadurch nicht klickbar machen
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.list_section_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		String[] kategorienHeader = mContext.getResources().getStringArray(R.array.detailansicht_kategorien);
		String headerText = kategorienHeader[position];
		// The header array is ordered by section. Without pictures, position 2 reads index 3, so
		// the description title is shown and the picture title is skipped.
		if (!mHasBilder && position >= LIST_ITEM_BILDER) {
			headerText = kategorienHeader[position + 1];
		}

		holder.text.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Header ids equal positions, so each row starts its own sticky section.
		return positionIds[position];
	}

	class ViewHolder {
		TextView text;
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public int getCount() {
		return positionIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Every position returns the same event because the rows are sections of one item.
		return mVeranstaltung;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only hides and never sets VISIBLE; this is enough because every row is freshly inflated in
	 * getView.
	 */
	private void setTextOrVisibility(TextView textView, String text) {
		if (text == null || text.equals("")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			H.setFavorite(mVeranstaltung);
		} else {
			H.removeFavorite(mVeranstaltung);
		}
		
		SharedPreferences.Editor editor = mContext.getSharedPreferences("prefs gerneral", H.CONTEXT_MODE_MULTI_PROCESS).edit();
		editor.putBoolean("prefs general refresh kategorien", true);
		editor.commit();
	}

	/**
	 * Turns one Termin into start and end instants for a calendar entry by combining its date with
	 * the hour and minute of its start and end times.
	 */
	private class AddTerminToCalenderListener implements View.OnClickListener {
		
		private DateTime start;
		private DateTime end;
				
		public AddTerminToCalenderListener(Termin t) {
			// Joda's parseDateTime throws IllegalArgumentException on malformed input, and this
			// constructor runs while the date row is built in getView.
			DateTime date = H.DATE_TIME_FORMATTER_XML.parseDateTime(t.getDatum());
			DateTime startzeit = H.DATE_TIME_FORMATTER_XML_TIME.parseDateTime(t.getStartzeit());
			DateTime endzeit = H.DATE_TIME_FORMATTER_XML_TIME.parseDateTime(t.getEndzeit());
			
			// For example, a parsed date plus a start time of 09:30 gives 09:30 on that date. No
			// day is added, so an end time earlier than the start time falls before the start on
			// the same date.
			start = new DateTime(date);
			start = start.plusHours(startzeit.getHourOfDay());
			start = start.plusMinutes(startzeit.getMinuteOfHour());
			
			end = new DateTime(date);
			end = end.plusHours(endzeit.getHourOfDay());
			end = end.plusMinutes(endzeit.getMinuteOfHour());
		}
				
		@Override
		public void onClick(View v) {
			// Below API 14 a click on a date does nothing.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				saveCalendarEventICS();
			}
		}
		
		@SuppressLint("InlinedApi")
		private void saveCalendarEventICS() {
			// The location has two lines: the street, then the postal code and city.
			String location = mVeranstaltung.getStrasse() + "\n" + mVeranstaltung.getPlz() + " " + mVeranstaltung.getStadt();
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The item type and the literal extra keys below are the ones used by the Android
			// calendar's event insert action.
			intent.setType("vnd.android.cursor.item/event");
			
			intent.putExtra("beginTime", start.getMillis());
			intent.putExtra("endTime", end.getMillis());
			intent.putExtra("allDay", false);
			intent.putExtra("title", mVeranstaltung.getName());
			intent.putExtra("eventLocation", location);
			intent.putExtra(Intent.EXTRA_PHONE_NUMBER, mVeranstaltung.getVeranstalter().getTelefon());

			
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Downloads one image URL on a background thread, decodes it, scales it to the target view's
	 * current size and sets it as that view's background on the UI thread.
	 */
	private class ImageFetcher extends AsyncTask<Void, Void, Drawable> {

		private final ImageView mView;
		private String mUrl;

		public ImageFetcher(String url, ImageView view) {
			mUrl = url;
			mView = view;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
				mUrl = "http://" + mUrl;
			BitmapDrawable bgDw = null;
			// Any exception during download, decoding or scaling is printed and leaves the result
			// null, so onPostExecute leaves the view unchanged.
			try {
				InputStream is = (InputStream) new URL(mUrl).getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				bitmap = H.scaleCenter(bitmap, mView.getHeight(), mView.getWidth(), true);
				bgDw = new BitmapDrawable(mContext.getResources(), bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bgDw;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// The else belongs to the inner if, so both branches apply only to a non-null result;
			// API 16 and later use setBackground.
			if (result != null) 
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					mView.setBackgroundDrawable(result);
				else
					mView.setBackground(result);
		}
	}
	
	
}

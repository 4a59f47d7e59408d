/*
 * Walks the stored favourite files in the background and reloads each event from the server by its
 * id. It writes the current version back, or removes the favourite when the server returns no
 * event. A file that fails to read or refresh is logged and skipped. When the walk is done, it
 * sets a flag in the shared preferences.
 */
package de.solrodor.solrodor.tasks;

import android.content.Context;
import android.os.AsyncTask;

import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.helper.XmlTools;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.io.File;

import org.simpleframework.xml.core.Persister;

/**
 * Brings each stored favourite up to date from the server. A favourite the server no longer has is
 * removed; without an answer it stays as stored. Afterwards the favourites tab is told to reload.
 */
public class RefreshFavoritesRequest extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;

    public RefreshFavoritesRequest(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File[] files = new File(H.FAV_FOLDER).listFiles();
        // When the folder is missing or can't be listed, listFiles returns null: nothing is
        // refreshed and no flag is set.
        if (files == null) {
            return false;
        }
        for (File file : files) {
            try {
                Veranstaltung stored = new Persister().read(Veranstaltung.class, file, false);
                String xml = H.httpText(mContext.getString(R.string.server_url) + "veranstaltungen?event_id=" + stored.getEventId(), null);
                // Without an answer, the stored file stays unchanged.
                if (xml == null) {
                    continue;
                }
                Veranstaltungen current = XmlTools.parseVeranstaltungen(xml);
                if (current.size() == 0) {
                    H.removeFavorite(stored);
                } else {
                    // Only the first event of the answer is kept; it is written under its own
                    // event id.
                    H.setFavorite(current.get(0));
                }
            } catch (Exception e) {
                H.error("RefreshFavoritesRequest " + file + ": " + e);
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean refreshed) {
        // The flag is set whenever the loop ran, even if some files failed; the multi-process mode
        // lets a reader in another process load the new value.
        if (refreshed) {
            mContext.getSharedPreferences("prefs gerneral", H.CONTEXT_MODE_MULTI_PROCESS).edit()
                    .putBoolean("prefs general refresh kategorien", true).apply();
        }
    }
}

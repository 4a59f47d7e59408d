package de.solrodor.solrodor.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;

/**
 * Asks the place lookup for places matching the typed text. The result is its JSON answer, or
 * null.
 */
public class AutocompleteRequest extends AsyncTask<Void, Void, String> {

    private final String mQuery;

    public AutocompleteRequest(String query) {
        mQuery = query;
    }

    @Override
    protected String doInBackground(Void... params) {
        return H.httpText(MainActivity.getContext().getString(R.string.places_url) + "autocomplete?input=" + Uri.encode(mQuery), null);
    }
}

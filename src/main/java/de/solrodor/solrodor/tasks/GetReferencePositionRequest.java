package de.solrodor.solrodor.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;

/**
 * Asks the place lookup for the details (position, locality) of a suggestion's reference. The
 * result is its JSON answer, or null.
 */
public class GetReferencePositionRequest extends AsyncTask<Void, Void, String> {

    private final String mReference;

    public GetReferencePositionRequest(String reference) {
        mReference = reference;
    }

    @Override
    protected String doInBackground(Void... params) {
        return H.httpText(MainActivity.getContext().getString(R.string.places_url) + "details?reference=" + Uri.encode(mReference), null);
    }
}

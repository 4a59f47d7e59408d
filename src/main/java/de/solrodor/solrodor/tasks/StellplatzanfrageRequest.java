package de.solrodor.solrodor.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;

/**
 * Sends a Stellplatz request for one event as a form with the parameters added before execute.
 * The result is the server's XML answer, or null when the server gives none or refuses it.
 */
public class StellplatzanfrageRequest extends AsyncTask<Void, Void, String> {

    private final int mEventId;
    private final StringBuilder mParams = new StringBuilder();

    public StellplatzanfrageRequest(int eventId) {
        mEventId = eventId;
    }

    public void addParam(String name, Object value) {
        mParams.append(mParams.length() == 0 ? "" : "&").append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
    }

    @Override
    protected String doInBackground(Void... params) {
        return H.httpText(MainActivity.getContext().getString(R.string.server_url) + "stellplatzanfrage?event_id=" + mEventId, mParams.toString());
    }
}

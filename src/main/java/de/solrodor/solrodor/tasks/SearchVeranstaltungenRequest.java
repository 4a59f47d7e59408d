package de.solrodor.solrodor.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;

/**
 * Searches the event server with the parameters added before execute. The result is the server's
 * XML, or null without an answer.
 */
public class SearchVeranstaltungenRequest extends AsyncTask<Void, Void, String> {

    private final StringBuilder mParams = new StringBuilder();

    public void addParam(String name, Object value) {
        mParams.append(mParams.length() == 0 ? "" : "&").append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
    }

    @Override
    protected String doInBackground(Void... params) {
        return H.httpText(MainActivity.getContext().getString(R.string.server_url) + "veranstaltungen?" + mParams, null);
    }
}

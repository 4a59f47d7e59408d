/*
 * Lets the user pick one date of an event before opening the stand request form. The extras are
 * parallel arrays written by MainActivity, where index i describes the same date in each array.
 * The list shows days and times, and the picked index selects the day and date id that are passed
 * on together with the event id.
 */
package de.solrodor.solrodor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.solrodor.solrodor.adapter.StellplatzanfrageTerminAdapter;

public class StellplatzanfrageTerminActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

    private long[] mDays;
    private String[] mTerminIds;
    private int mEventId;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        mDays = extras.getLongArray("extra termine days");
        long[] timeFrom = extras.getLongArray("extra termine time from");
        long[] timeTo = extras.getLongArray("extra termine time to");
        mTerminIds = extras.getStringArray("extra termin ids");
        mEventId = extras.getInt("extra event id");

        // with only one date there is nothing to choose, go straight to the request form
        if (mDays.length == 1) {
            launchIntentForTermin(0);
            // finish() removes this chooser, so pressing back from the form skips the single-entry
            // list.
            finish();
            return;
        }

        setContentView(R.layout.activity_stellplatzanfrage_termin);

        ListView lv = (ListView) findViewById(R.id.listView);
        // Days and times feed the list, while the ids stay here and are looked up by click
        // position.
        lv.setAdapter(new StellplatzanfrageTerminAdapter(getApplicationContext(), mDays, timeFrom, timeTo));
        lv.setOnItemClickListener(this);
        lv.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View clicked, int pos, long id) {
        launchIntentForTermin(pos);
    }

    /**
     * pos must be a valid index into both mDays and mTerminIds.
     */
    private void launchIntentForTermin(int pos) {
        Intent stellplatzAnfrageIntent = new Intent(getApplicationContext(), StellplatzanfrageActivity.class);
        stellplatzAnfrageIntent.putExtra("extra selected termin day", mDays[pos]);
        stellplatzAnfrageIntent.putExtra("extra selected termin id", mTerminIds[pos]);
        stellplatzAnfrageIntent.putExtra("extra event id", mEventId);
        startActivity(stellplatzAnfrageIntent);
    }

}

/*
 * Shows the stand request form for one chosen date of an event and submits it. onCreate reads the
 * day, event id and date id from the extras that StellplatzanfrageTerminActivity sets, then
 * initView binds the form fields. Pressing send checks the form; if it passes, the button is
 * disabled and the inner Stellplatzanfrage request runs, gathering the field values as parameters
 * before sending and parsing the XML reply afterwards. In either outcome a dialog reports the
 * result, and confirming it closes the activity.
 */
package de.solrodor.solrodor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.solrodor.solrodor.adapter.SpinnerHintAdapter;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.tasks.StellplatzanfrageRequest;
import de.solrodor.solrodor.xmlparser.stellplatzanfrage.antwort.Ok;

import org.joda.time.DateTime;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class StellplatzanfrageActivity extends FragmentActivity implements View.OnClickListener {

    private RadioGroup mRadioGroupAnrede;
    private EditText mEditTextVorname;
    private EditText mEditTextNachname;
    private EditText mEditTextPlz;
    private EditText mEditTextEmail;
    private EditText mEditTextStandgroesse;
    private Spinner mSpinnerWarenart;
    private String[] mWarenart;
    private CheckedTextView mCheckedTextNewsletter;
    private EditText mEditTextNachricht;
    private Button mButtonSend;
    /**
     * Set from the extras in onCreate. The event id goes to the request constructor, and the date
     * id is sent twice as a parameter.
     */
    private int mEventId;
    private String mTerminId;

    /**
     * The chosen day, built from epoch milliseconds in the extras; it is used only for the header
     * text.
     */
    private DateTime mDay;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // getLong returns 0 for a missing key, which would show the epoch start as the date.
        long timeDay = extras.getLong("extra selected termin day");
        mEventId = extras.getInt("extra event id");
        mTerminId = extras.getString("extra selected termin id");

        mDay = new DateTime(timeDay);

        // initView must follow setContentView, because it looks up views in this layout.
        setContentView(R.layout.activity_stellplatzanfrage);

        initView();
    }

    private void initView() {
        TextView textViewTermin = (TextView) findViewById(R.id.textViewTermin);
        textViewTermin.setText(getResources().getString(R.string.termin, H.DATE_TIME_FORMATTER_LONG.print(mDay)));

        mRadioGroupAnrede = (RadioGroup) findViewById(R.id.radioGroupAnrede);
        mEditTextVorname = (EditText) findViewById(R.id.editTextVorname);
        mEditTextNachname = (EditText) findViewById(R.id.editTextNachname);
        mEditTextPlz = (EditText) findViewById(R.id.editTextPlz);
        mEditTextEmail = (EditText) findViewById(R.id.editTextEmail);
        mEditTextStandgroesse = (EditText) findViewById(R.id.editTextStandgroesse);
        mSpinnerWarenart = (Spinner) findViewById(R.id.spinnerWarenart);

        mWarenart = getResources().getStringArray(R.array.warenart);
        SpinnerAdapter adapter = new SpinnerHintAdapter(getApplicationContext(), mWarenart);
        mSpinnerWarenart.setAdapter(adapter);
        // Preselects the final index, which is the same position onPreExecute treats as no choice.
        mSpinnerWarenart.setSelection(mWarenart.length - 1);

        mCheckedTextNewsletter = (CheckedTextView) findViewById(R.id.checkedTextViewNewsletter);
        mEditTextNachricht = (EditText) findViewById(R.id.editTextNachricht);

        // CheckedTextView does not toggle itself on click, so this listener flips its checked
        // state.
        mCheckedTextNewsletter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView) v).toggle();
            }
        });

        mButtonSend = (Button) findViewById(R.id.buttonSend);
        mButtonSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isValidForm()) {
            // Disabled while the request runs so it cannot be sent twice; onPostExecute enables it
            // again.
            mButtonSend.setEnabled(false);
            new Stellplatzanfrage().execute();
        } else {
            H.toast(R.string.error_kontaktinformationen);
        }
    }

    // Sehr simple Prüfungen, ob die Eingaben richtig sind.
    private boolean isValidForm() {
        // A first name of two letters passes and one letter fails, and a postcode needs at least
        // three characters. The size, goods type and message fields are not checked and may stay
        // empty.
        return mEditTextVorname.getText().length() >= 2 &&
                mEditTextNachname.getText().length() >= 2 &&
                mEditTextPlz.getText().length() >= 3 &&
                Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getText()).matches();
    }

    private class Stellplatzanfrage extends StellplatzanfrageRequest {

        private ProgressDialog progress;

        public Stellplatzanfrage() {
            super(mEventId);
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot dismiss it while the request
            // runs.
            progress = ProgressDialog.show(StellplatzanfrageActivity.this, "", "Anfrage wird gesendet...", true, false);

            RadioButton radioButtonAnrede = (RadioButton) findViewById(mRadioGroupAnrede.getCheckedRadioButtonId());

            // The merchant[...] keys name the server form fields, and every answer sits at index 0
            // of merchantquestions_attributes.
            addParam("merchant[anrede]", radioButtonAnrede.getText());
            addParam("merchant[vorname]", mEditTextVorname.getText());
            addParam("merchant[name]", mEditTextNachname.getText());
            addParam("merchant[plz]", mEditTextPlz.getText());
            addParam("merchant[email]", mEditTextEmail.getText());

            addParam("merchant[newsletter]", mCheckedTextNewsletter.isChecked());
            addParam("merchant[merchantquestions_attributes][0][meterzahl]", mEditTextStandgroesse.getText());
            // the last entry of the spinner is the hint, which means no selection
            int warenartSelectedPosition = mSpinnerWarenart.getSelectedItemPosition();
            // With a four-entry array, position 3 is the hint and sends an empty string, while
            // positions 0 to 2 send their text.
            boolean noWarenartSelected = warenartSelectedPosition == mWarenart.length - 1;
            addParam("merchant[merchantquestions_attributes][0][warenart]", noWarenartSelected ? "" : mWarenart[warenartSelectedPosition]);
            // The date id is sent both at the top level and inside the question entry.
            addParam("term_id", mTerminId);
            addParam("merchant[merchantquestions_attributes][0][term_id]", mTerminId);

            addParam("merchant[merchantquestions_attributes][0][nachricht]", mEditTextNachricht.getText());
        }

        @Override
        protected void onPostExecute(String xml) {
            super.onPostExecute(xml);

            // The progress dialog is dismissed and the button re-enabled before the outcome is
            // shown, whether or not parsing succeeds.
            progress.dismiss();
            mButtonSend.setEnabled(true);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(StellplatzanfrageActivity.this);

            Serializer serializer = new Persister();
            try {
                // Any exception while reading the reply as Ok is treated as a failed request.
                Ok ok = serializer.read(Ok.class, xml);
                alertDialog.setTitle("Anfrage erfolgreich");
                alertDialog.setMessage(ok.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                alertDialog.setTitle("Anfrage fehlgeschlagen");
                alertDialog.setMessage("Bitte versuchen Sie es sp\u00e4ter erneut");
            }

            // Confirming closes the form in both cases, so a failed request must be started again
            // from the event.
            alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            alertDialog.show();
        }
    }

}

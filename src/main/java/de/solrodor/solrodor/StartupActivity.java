package de.solrodor.solrodor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.solrodor.solrodor.helper.H;

/**
 * Entry point that starts MainActivity only when Google Play services are available.
 */
public class StartupActivity extends FragmentActivity {
	
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// this app depends on google play services
		// check for availability and if available launch the actual main activity
		// else, show an error dialog with the correspondant error message and exit
		int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if(googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
			showGooglePlayServicesErrorDialog();
		}
		else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			
			// Finishing means back from MainActivity does not return to this screen.
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from installing or updating Google Play services: check again from the start.
		if (requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
			recreate();
		}
	}
	
	private void showGooglePlayServicesErrorDialog() {
		// Availability is queried again here, so the method also works when called on its own.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(errorCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
				// Cancelling the dialog closes the app, since it cannot run without Google Play
				// services.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {				
						finish();
					}
				});

				dialog.show();
			}
			else {
				H.log("not user recoverable");
				// Nothing the user can do, so the app just closes.
				finish();
			}
		}
	}
}

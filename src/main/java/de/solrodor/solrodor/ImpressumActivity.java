package de.solrodor.solrodor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import de.solrodor.solrodor.helper.HtmlTools;

/**
 * Shows the bundled local impressum HTML page in a WebView that is created in code and used as the
 * whole content view.
 */
public class ImpressumActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Context ctx = this.getApplicationContext();
		
		WebView webView = new WebView(ctx);
		String url = "file:///android_asset/html/impressum.html";
		webView.loadUrl(url);
		// Link handling inside the page is delegated to the helper client.
		webView.setWebViewClient(new HtmlTools.WebViewClientExtension(ctx));
		setContentView(webView);
	}

}

package de.mirorix.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * Help about the QR codes on signposts and information boards (the asset page qrcode_help.html):
 * what their links show and how to read them. Reading is done by a QR reader app, which the
 * button starts (the ZXing scan intent that such apps answer).
 */
public class QRCodeHelpActivity extends ActionBarActivity {

	private static final String HELP_PAGE = "file:///android_asset/qrcode_help.html";
	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.QR_Codes);
		}
		setContentView(R.layout.qrcode_help_activity);
		WebView webView = (WebView) findViewById(R.id.qrcode_help_activity_webview);
		webView.loadUrl(HELP_PAGE);
		findViewById(R.id.qrcode_help_activity_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startReader();
			}
		});
	}

	/**
	 * Starts a QR reader app, which opens the link of the code it reads.
	 */
	private void startReader() {
		Intent intent = new Intent(SCAN_ACTION);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
		}
	}
}

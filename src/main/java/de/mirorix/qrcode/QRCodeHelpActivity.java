package de.mirorix.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * Help about the QR codes on signposts and information boards (the asset page qrcode_help.html):
 * what their links show and how to read them. Reading is done by a QR reader app, which the
 * button starts (the ZXing scan intent that such apps answer); the map opens with the layers
 * that the link of the code read ("SCAN_RESULT") chooses.
 */
public class QRCodeHelpActivity extends ActionBarActivity {

	private static final String HELP_PAGE = "file:///android_asset/qrcode_help.html";
	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	/**
	 * Marks the reader's answer in onActivityResult.
	 */
	private static final int SCAN_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A header text passed in the intent takes precedence; the default title is set only
		// without one.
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
	 * Starts a QR reader app, which answers with the link of the code it reads.
	 */
	private void startReader() {
		Intent intent = new Intent(SCAN_ACTION);
		// Asks the reader app to look for QR codes only.
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			startActivityForResult(intent, SCAN_REQUEST);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result intent may be null, so the extra is read only when the intent is there.
		String code = data != null ? data.getStringExtra("SCAN_RESULT") : null;
		// Only a successful answer to this request that carries a code opens the map; anything
		// else is ignored.
		if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && code != null) {
			startActivity(new Intent(this, GMapActivity.class).putExtra(GMapActivity.EXTRA_QR_CODE, code));
		}
	}
}

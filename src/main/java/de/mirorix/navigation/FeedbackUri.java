/*
 * Builds an e-mail send intent for feedback, addressed to the configured recipient. It carries a
 * subject and a body holding the API user agent as device information.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.MyApplication;

public final class FeedbackUri extends NavigationUri {
	
	public FeedbackUri() {
		super("menu://feedback");
	}
	
	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		String recipient = MyApplication.getStringValue(R.string.feedback_recipient);
		String subject = null;
		// A missing subject resource is caught here; a null or empty subject then falls back to a
		// feedback prefix joined with the app name.
		try {
			subject = MyApplication.getStringValue(R.string.feedback_subject);
		} catch (Resources.NotFoundException e) {
		}
		if (subject == null || subject.equals("")){
			subject = MyApplication.getStringValue(R.string.Feedback_fuer_).concat(MyApplication.getStringValue(R.string.app_name));
		}
		OAApiV1 api = OAApiV1.instance(parent);

		Intent email = new Intent(android.content.Intent.ACTION_SEND);

		// The leading blank lines leave room above the device details for the user's own text.
		String message = "\n\nGeräteinformationen:\n".concat(api.getUserAgentHeaderValue().concat("\n"));
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipient });
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, message);
		email.setType("message/rfc822");
		return email;
	}
}

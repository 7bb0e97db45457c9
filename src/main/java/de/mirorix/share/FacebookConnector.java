/*
 * Posts a tour or point of interest to the user's Facebook feed with the Facebook Android SDK. The
 * constructor restores any saved session and registers a long-lived SessionListener that saves the
 * session after login, clears it on logout and shows login results as toasts. postTourOrPoiOnWall
 * posts directly when the session is valid. Otherwise it registers a one-shot auth listener and
 * opens the authorize dialog, and that listener posts once login succeeds. The post runs on a
 * background thread behind a progress dialog, and the success toast is sent back through a Handler
 * bound to the thread that created the connector.
 */
package de.mirorix.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.BaseDialogListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.objects.DetailedTourOrPoi;

public class FacebookConnector {
	/**
	 * The only permission requested when login opens the authorize dialog.
	 */
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	/**
	 * Format string whose single %s receives the object's image id.
	 */
	private static final String TOUR_IMAGE_URL = "http://img.oastatic.com/img/100/100//%s/t";

	private Facebook facebook = null;
	private SessionListener sessionListener;
	private Activity activity;
	private Context context;
	private String[] permissions;
	private Handler handler;
	/**
	 * Auth listener of the latest login-then-post request, kept so that the next request can
	 * unregister it before adding its own.
	 */
	private SessionEvents.AuthListener pendingPostListener = null;

	public FacebookConnector(Activity activity, Context context) {
		final String FACEBOOK_ID = context.getString(R.string.facebook_id);
		facebook = new Facebook(FACEBOOK_ID);
		sessionListener = new SessionListener();
		SessionStore.restore(facebook, context);
		SessionEvents.addAuthListener(sessionListener);
		SessionEvents.addLogoutListener(sessionListener);
		this.context = context;
		permissions = new String[] { FACEBOOK_PERMISSION };
		handler = new Handler();
		this.activity = activity;
	}

	/**
	 * Does nothing when the session is already valid. Each dialog outcome is turned into a
	 * SessionEvents call, which reaches both sessionListener and any pending post listener. A
	 * cancel is reported as a login error with the fixed text "Action Canceled".
	 */
	private void login() {
		if (!facebook.isSessionValid()) {
			facebook.authorize(activity, permissions, -1,
					new BaseDialogListener() {

						@Override
						public void onComplete(Bundle values) {
							Log.e("complete", "drin");
							SessionEvents.onLoginSuccess();
						}

						@Override
						public void onFacebookError(FacebookError error) {
							Log.e("ferror", "drin");
							SessionEvents.onLoginError(error.getMessage());
						}

						@Override
						public void onError(DialogError error) {
							Log.e("error", "drin");
							SessionEvents.onLoginError(error.getMessage());
						}

						@Override
						public void onCancel() {
							Log.e("cancel", "drin");
							SessionEvents.onLoginError("Action Canceled");
						}
					});
		}
	}

	public void postTourOrPoiOnWall(final DetailedTourOrPoi tourOrPoi) {
		if (facebook.isSessionValid()) {
			postAsync(tourOrPoi);
		} else {
			loginThenPostAsync(tourOrPoi);
		}
	}

	private void loginThenPostAsync(final DetailedTourOrPoi tourOrPoi) {
		// Only the listener of the latest call stays registered, and it reacts at most once.
		if (pendingPostListener != null) {
			SessionEvents.removeAuthListener(pendingPostListener);
		}
		pendingPostListener = new SessionEvents.AuthListener() {
			private boolean handled = false;

			@Override
			public void onAuthSucceed() {
				if (handled) {
					return;
				}
				handled = true;
				postAsync(tourOrPoi);
			}

			@Override
			public void onAuthFail(String error) {
				if (handled) {
					return;
				}
				handled = true;
				Toast.makeText(FacebookConnector.this.context, error,
						Toast.LENGTH_LONG).show();
			}

		};
		// Registered before login() so that the login result reaches this listener.
		SessionEvents.addAuthListener(pendingPostListener);
		login();
	}

	/**
	 * Shows an indeterminate progress dialog on the calling thread, then sends the blocking feed
	 * request on a new thread so the UI thread is not held up.
	 */
	private void postAsync(final DetailedTourOrPoi tourOrPoi) {
		final ProgressDialog loadingDialog = ProgressDialog.show(context, "",
				context.getString(R.string._Wird_gepostet_____), true);
		loadingDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean success = false;
				// The finally block runs on every path, including the early return from the inner
				// catch, so the dialog is always dismissed. On that path success is still false,
				// so no toast appears.
				try {
					String response = null;
					try {
						response = facebook.request("me/feed",
								createRequestBundle(tourOrPoi), "POST");
						Log.e("FacebookConnector postTourOrPoiOnWall()",
								response);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Any non-null response counts as success, whatever its content.
					if (response != null) {
						success = true;
					} else {
						success = false;
					}
				} finally {
					if (success) {
						// Posted through handler so the toast is shown on the thread that created
						// this connector and not on the worker thread.
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										context,
										R.string.Inhalt_geteilt_Facebook,
										Toast.LENGTH_LONG).show();
							}
						});
					}
					loadingDialog.dismiss();

				}
			}
		}).start();

	}

	private class SessionListener implements SessionEvents.AuthListener,
			SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			// Saves the new session so that the restore call in the constructor finds it the next
			// time.
			SessionStore.save(facebook, context);
			Toast.makeText(context, R.string.Erfolgreich_eingeloggt,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAuthFail(String error) {
			Toast.makeText(context, error, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			SessionStore.clear(context);
		}

	}

	/**
	 * Builds the feed parameters. The link comes from OAApiV1, and the title, cut to its first 60
	 * characters, is used as both name and caption. The description uses the long text, or the
	 * short text when the long text is null, and is cut before HTML is stripped. For example, a
	 * 250-character long text keeps characters 0 to 199, and Html.fromHtml then removes markup, so
	 * the result can be shorter. A picture is added only for a non-null, non-empty image id.
	 */
	private Bundle createRequestBundle(DetailedTourOrPoi tourOrPoi) {
		Bundle parametersParams = new Bundle();
		parametersParams.putString("link", OAApiV1.instance(context)
				.getLinkForTourOrPoi(tourOrPoi));
		String name = tourOrPoi.getTitle();
		name = name.substring(0, Math.min(name.length(), 60));
		parametersParams.putString("name", name);
		parametersParams.putString("caption", name);

		String bodyText;
		if (tourOrPoi.getLongText() != null) {
			bodyText = tourOrPoi.getLongText();
		} else {
			bodyText = tourOrPoi.getShortText();
		}
		if (bodyText != null) {
			bodyText = bodyText.substring(0, Math.min(bodyText.length(), 200));
			CharSequence description = new SpannableString(Html.fromHtml(bodyText));
			parametersParams.putString("description", description.toString());

		}

		if (tourOrPoi.getImageid() != null
				&& !tourOrPoi.getImageid().equals("")) {
			parametersParams.putString("picture",
					String.format(TOUR_IMAGE_URL, tourOrPoi.getImageid()));
		}

		return parametersParams;
	}

}

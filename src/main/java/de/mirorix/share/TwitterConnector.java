/*
 * Posts a tour or point of interest to Twitter as a status made of its title, its link and, when
 * it has an image id, an attached image, and signs in through OAuth first when no access token is
 * stored. A saved token is read from TwitterSession in the constructor and applied to the
 * Twitter4J client by configureToken. Sign-in runs in two background steps: authorize fetches a
 * request token and processToken exchanges the verifier for an access token. Each step reports
 * back through mHandler, which shows the login dialog or notifies the registered
 * TwDialogListeners. A listener added by loginThenPostAsync turns a successful sign-in into the
 * pending post.
 */
package de.mirorix.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * The TwitterConnector class initializes the Twitter API which is used to post Tweets from inside the
 * application. Therefore the user first needs to login / use OAuth.
 * 
 */
public class TwitterConnector {

	/**
	 * The authorization page redirects here; getVerifier reads the oauth_verifier parameter from
	 * this callback.
	 */
	public static final String CALLBACK_URL = "twitterapp://connect";

	/**
	 * Datapoint that is necessary for Twitter posts to include a preview image
	 */
	private static final String TOUR_IMAGE_URL = "http://img.oastatic.com/img/1024/1024//%s/t";

	private Context mContext;

	/** String that will hold the key for Twitter */
	private String mConsumerKey;

	/** String that will hold the secret key for Twitter */
	private String mSecretKey;

	/** Twitter4j object */
	private Twitter mTwitter;

	/**
	 * Persists token, secret and user name across instances; it is read once in the constructor
	 * and written only after a successful sign-in.
	 */
	private TwitterSession mSession;
	/**
	 * Null means not signed in; hasAccessToken looks only at this field.
	 */
	private AccessToken mAccessToken;

	/**
	 * Shared by both sign-in steps; handleMessage dismisses it on every message it receives.
	 */
	private ProgressDialog mProgressDlg;

	/** OAuth objects from signpost.oauth to handle the login to Twitter */
	private OAuthProvider mHttpOauthprovider;
	/**
	 * Keeps the request token between authorize and processToken, so both steps must run on the
	 * same instance.
	 */
	private CommonsHttpOAuthConsumer mHttpOauthConsumer;

	/** Whether the consumer key still has to be set on the Twitter object */
	private boolean mInit = true;

	/**
	 * Notified by handleMessage about sign-in outcomes; the first entry, added in the constructor,
	 * toasts every message.
	 */
	private ArrayList<TwDialogListener> mDialogListeners;

	/** Listener that posts the pending tour or poi once the login has completed */
	private TwDialogListener mPendingPostListener;

	/**
	 * The value is a user-facing message, except when TwitterDialog passes the callback URL to
	 * onComplete.
	 */
	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	public TwitterConnector(Context context) {
		mContext = context;
		mTwitter = new TwitterFactory().getInstance();
		mSession = new TwitterSession(context);
		mProgressDlg = new ProgressDialog(context);

		// Set before the dialog is first shown, because window features cannot be requested once
		// its content exists.
		mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mConsumerKey = context.getString(R.string.twitter_consumer_key);
		mSecretKey = context.getString(R.string.twitter_secret_key);

		mHttpOauthConsumer = new CommonsHttpOAuthConsumer(mConsumerKey, mSecretKey);
		mHttpOauthprovider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token",
				"https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");

		// Non-null only when both key and secret are stored; configureToken below then lets posts
		// go out without a new sign-in.
		mAccessToken = mSession.getAccessToken();

		mDialogListeners = new ArrayList<TwitterConnector.TwDialogListener>();
		mDialogListeners.add(new TwDialogListener() {

			@Override
			public void onError(String value) {
				Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(String value) {
				Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
			}
		});

		configureToken();
	}

	public void postTourOrPoiOnWall(DetailedTourOrPoi tourOrPoi) {
		if (hasAccessToken()) {
			postAsync(tourOrPoi);
		} else {
			loginThenPostAsync(tourOrPoi);
		}
	}

	/**
	 * Network work runs on a worker thread; the success toast is posted through mHandler so it is
	 * shown on the thread that owns the handler.
	 */
	private void postAsync(final DetailedTourOrPoi tourOrPoi) {
		// Show loading dialog
		final ProgressDialog dialog = ProgressDialog.show(mContext, "",
				mContext.getString(R.string._Wird_gepostet_____), true);
		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				OAApiV1 api = OAApiV1.instance(mContext);
				final String linkToObject = api.getLinkForTourOrPoi(tourOrPoi);
				String title = tourOrPoi.getTitle();

				// Example: a 75-character title keeps its first 60 characters, then a space and
				// the link are appended.
				if (title.length() > 60) {
					title = title.substring(0, 60);
				}

				title = title + " " + linkToObject;

				StatusUpdate update = new StatusUpdate(title);

				// If a tour or poi has an imageid it is referred to a tour image using a posted
				// inputStream
				if (!"".equals(tourOrPoi.getImageid())) {
					// On an IOException the image is dropped and the status is still posted as
					// text only.
					try {
						URL url = new URL(URLDecoder.decode(String.format(TOUR_IMAGE_URL, tourOrPoi.getImageid()),
								"UTF-8"));
						InputStream is = url.openConnection().getInputStream();
						update.setMedia("image", is);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}

				// A TwitterException shows no message to the user; the finally block still closes
				// the loading dialog.
				try {
					mTwitter.updateStatus(update);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.Inhalt_geteilt_Twitter, Toast.LENGTH_LONG).show();
						}
					});

				} catch (TwitterException e) {
					// Make notice - Post not possible
					e.printStackTrace();
				} finally {
					// Dismiss Loading dialog
					dialog.dismiss();
				}
			}
		}).start();
	}

	private void loginThenPostAsync(final DetailedTourOrPoi tourOrPoi) {
		// Add callback to post potential post after someone logged in
		mDialogListeners.remove(mPendingPostListener);
		mPendingPostListener = new TwDialogListener() {

			@Override
			public void onError(String value) {
				// Do nothing
			}

			@Override
			public void onComplete(String value) {
				// Removal is deferred because this runs inside handleMessage's for-each over
				// mDialogListeners, where a direct removal would make the iterator throw
				// ConcurrentModificationException.
				removeDialogListenerLater(this);
				postAsync(tourOrPoi);
			}
		};
		addDialogListener(mPendingPostListener);

		login();
	}

	private void removeDialogListenerLater(final TwDialogListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialogListeners.remove(listener);
			}
		});
	}

	private void login() {
		if (!hasAccessToken()) {
			authorize();
		}
	}

	public void addDialogListener(TwDialogListener listener) {
		mDialogListeners.add(listener);
	}

	/**
	 * Does nothing until a token exists; mInit makes the consumer key and secret go to the client
	 * only once per instance, while the access token is set on every call.
	 */
	private void configureToken() {
		if (mAccessToken != null) {
			if (mInit) {
				mTwitter.setOAuthConsumer(mConsumerKey, mSecretKey);
				mInit = false;
			}

			mTwitter.setOAuthAccessToken(mAccessToken);
		}
	}

	public boolean hasAccessToken() {
		return (mAccessToken == null) ? false : true;
	}

	/**
	 * Clears both the stored preferences and the in-memory token, so the next post starts a new
	 * sign-in.
	 */
	public void resetAccessToken() {
		if (mAccessToken != null) {
			mSession.resetAccessToken();

			mAccessToken = null;
		}
	}

	public String getUsername() {
		return mSession.getUsername();
	}

	/**
	 * The method authorize handles the retrieval of the request token. After that the dialog that
	 * allows the user to enter his login credentials will be displayed.
	 */
	public void authorize() {
		mProgressDlg.setMessage(mContext.getString(R.string._Verbinde_mit_Twitter_____));
		mProgressDlg.show();

		new Thread() {
			@Override
			public void run() {
				String authUrl = "";
				// Failure is the default; what becomes 0 only after the request token has been
				// retrieved.
				int what = 1;

				try {
					authUrl = mHttpOauthprovider.retrieveRequestToken(mHttpOauthConsumer, CALLBACK_URL);
					what = 0;

					Log.d(getClass(), "Request token url " + authUrl);
				} catch (Exception e) {
					Log.d(getClass(), "Failed to get request token");
					e.printStackTrace();
				}
				// Message protocol: what 0 means success and 1 failure; arg1 1 marks the
				// request-token step; obj carries the authorization URL for the login dialog.
				mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0, authUrl));
			}
		}.start();
	}

	public void processToken(String callbackUrl) {
		mProgressDlg.setMessage(mContext.getString(R.string._Verarbeite_____));
		mProgressDlg.show();

		// The verifier is parsed on the calling thread; it is empty if the callback lacks
		// oauth_verifier, and the exchange below then fails.
		final String verifier = getVerifier(callbackUrl);

		new Thread() {
			@Override
			public void run() {
				int what = 1;

				try {
					mHttpOauthprovider.retrieveAccessToken(mHttpOauthConsumer, verifier);
					// After the exchange the consumer holds the access token and secret, which
					// become the client's token here.
					mAccessToken = new AccessToken(mHttpOauthConsumer.getToken(), mHttpOauthConsumer.getTokenSecret());

					configureToken();

					// Checks the new token and supplies the display name; the session is stored
					// only when this succeeds.
					User user = mTwitter.verifyCredentials();
					mSession.storeAccessToken(mAccessToken, user.getName());
					what = 0;
				} catch (Exception e) {
					Log.d(getClass(), "Error getting access token");
					e.printStackTrace();
				}

				// arg1 2 marks the access-token step for handleMessage.
				mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
			}
		}.start();
	}

	private String getVerifier(String callbackUrl) {
		URL url;
		String verifier = "";
		try {
			callbackUrl = callbackUrl.replace("twitterapp", "http");
			url = new URL(callbackUrl);
			String query = url.getQuery();
			String array[] = query.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				try {
					if (URLDecoder.decode(v[0], "UTF-8").equals("oauth_verifier")) {
						verifier = URLDecoder.decode(v[1], "UTF-8");
						break;
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(getClass(), "Failed to get request token");
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return verifier;
	}

	// Handler for dismissing Twitter loading dialog and showing login dialog...
	private Handler mHandler = new Handler() {
		// Failure messages go to every listener as onError, with the text chosen by step; success
		// of step 1 opens the login page, and success of step 2 calls onComplete on every
		// listener.
		@Override
		public void handleMessage(Message msg) {
			mProgressDlg.dismiss();
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					for (TwDialogListener listener : mDialogListeners) {
						listener.onError(mContext.getString(R.string.Anfragetoken_nicht_erhalten));
					}
				} else {
					for (TwDialogListener listener : mDialogListeners) {
						listener.onError(mContext.getString(R.string.Zugriffstoken_nicht_erhalten));
					}
				}
			} else {
				if (msg.arg1 == 1) {
					showLoginDialog((String) msg.obj);
				} else {
					for (TwDialogListener listener : mDialogListeners) {
						listener.onComplete(mContext.getString(R.string.Erfolgreich_eingeloggt));
					}
				}
			}
		}
	};

	/**
	 * The dialog's onComplete passes the callback URL to processToken; its onError tells every
	 * registered listener that the authorization page could not be opened.
	 */
	private void showLoginDialog(String url) {
		final TwDialogListener listener = new TwDialogListener() {
			@Override
			public void onComplete(String value) {
				processToken(value);
			}

			@Override
			public void onError(String value) {
				for (TwDialogListener listener : mDialogListeners) {
					listener.onError(mContext.getString(R.string.Seite_zur_Autorisierung_konnte_nicht_geoeffnet_werden));
				}
			}
		};

		new TwitterDialog(mContext, url, listener).show();
	}
}

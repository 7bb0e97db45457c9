package de.mirorix.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.AppProperties;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;
import de.mirorix.utils.MathUtils;

import java.util.ArrayList;

/**
 * The SharingController takes care about how a TourOrPoi can be shared. Depending on the available
 * Share providers the user can e.g. share as in Email, on Facebook or Twitter.
 * 
 */
public class SharingController {
	private Activity mActivity;

	public SharingController(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Takes care of downloading a tour in PDF
	 * 
	 * @param tour
	 *            Basic Tour/Poi Information
	 */
	public void createPdf(TourOrPoi tour) {
		Intent intent = new Intent(mActivity, DownloadPdfActivity.class);
		intent.putExtra("TOURID", tour.getId());
		intent.putExtra("TOURTITLE", tour.getTitle());
		intent.putExtra("TOURLENGTH", MathUtils.round(tour.getLength()));

		mActivity.startActivity(intent);
	}

	public void share(String uri) {
		final DetailedTourOrPoi sharingObject;
		DetailedTourOrPoi tourOrPoi = null;
		OAApiV1 api = OAApiV1.instance(mActivity);
		String[] uriParts = uri.split("/");

		try {
			// Only the second segment of the uri is used as the storage key; a uri without a "/"
			// throws here and is caught, so nothing is shared.
			tourOrPoi = api.receiveDetailedGsonFromInternalStorage(uriParts[1]);
		} catch (Exception e) {
			Log.e(getClass(), "Object with uri " + uri + " could not be loaded from internal storage.");
			e.printStackTrace();
		}

		sharingObject = tourOrPoi;
		// A failed or empty load ends silently: no dialog and no email.
		if (sharingObject != null) {
			share(sharingObject);
		}
	}

	/**
	 * Creates a dialog which lists the available sharing options and delegates the action to the
	 * corresponding sharing connectors.
	 * 
	 * @param sharingObject
	 *            DetailedTourOrPoi currently shown in the application
	 */
	public void share(final DetailedTourOrPoi sharingObject) {

		// With neither Facebook nor Twitter enabled, email is sent directly without showing a
		// choice dialog.
		if (!AppProperties.supportsTwitter() && !AppProperties.supportsFacebook()) {
			shareByEmail(sharingObject);
		} else {

			// Build List of available providers
			final ArrayList<CharSequence> sharingItems = new ArrayList<CharSequence>();
			// Email is always the first option; Facebook and Twitter follow only when enabled, so
			// the index of an option varies.
			sharingItems.add(mActivity.getString(R.string.via_Email));

			if (AppProperties.supportsFacebook()) {
				sharingItems.add(mActivity.getString(R.string.via_Facebook));
			}

			if (AppProperties.supportsTwitter()) {
				sharingItems.add(mActivity.getString(R.string.via_Twitter));
			}

			final CharSequence items[] = sharingItems.toArray(new CharSequence[sharingItems.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(getSharingTitle(sharingObject));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {

					// The choice is matched by its label text rather than its position, because
					// the list length depends on which providers are enabled.
					CharSequence sharingItem = items[item];
					if (sharingItem.equals(mActivity.getString(R.string.via_Email))) {
						shareByEmail(sharingObject);
					} else if (sharingItem.equals(mActivity.getString(R.string.via_Facebook))) {
						FacebookConnector fbConnector = new FacebookConnector(mActivity, mActivity);
						fbConnector.postTourOrPoiOnWall(sharingObject);
					} else if (sharingItem.equals(mActivity.getString(R.string.via_Twitter))) {
						TwitterConnector tConnector = new TwitterConnector(mActivity);
						tConnector.postTourOrPoiOnWall(sharingObject);
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Takes care about sharing a {@link TourOrPoi} via email.
	 * 
	 * @param tourOrPoi
	 *            DetailedTourOrPoi
	 */
	public boolean shareByEmail(DetailedTourOrPoi tourOrPoi) {
		EmailSender sharer = new EmailSender(mActivity);
		return sharer.sendEmail(tourOrPoi);
	}

	/**
	 * Returns the apropriate dialog title for sharing content
	 */
	private String getSharingTitle(DetailedTourOrPoi tourOrPoi) {
		// valueOf throws IllegalArgumentException for a type string that matches no enum constant;
		// the default branch only covers constants without their own title.
		DetailedTourOrPoiType type = DetailedTourOrPoiType.valueOf(tourOrPoi.getType());
		int resId;
		switch (type) {
			case tour:
				resId = R.string.Tour_weiterempfehlen;
				break;
			case poi:
				resId = R.string.POI_weiterempfehlen;
				break;
			case hut:
				resId = R.string.Huette_weiterempfehlen;
				break;
			case offer:
				resId = R.string.Angebot_weiterempfehlen;
				break;
			case skiresort:
				resId = R.string.Skigebiet_weiterempfehlen;
				break;
			default:
				resId = R.string.Weiterempfehlen;
		}
		// The title ends with " ..." after the resource text.
		return mActivity.getString(resId).concat(" ...");
	};

}

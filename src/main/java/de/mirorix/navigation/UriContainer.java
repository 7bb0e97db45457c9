/*
 * Keeps the ordered registry of the navigation links the app accepts and hands each link to the
 * first registered handler that claims it. The constructor fills mUris once. canHandleUri and
 * getIntent both go through getMatchingUri, which walks the list in insertion order and stops at
 * the first canHandleUri hit. An entry added earlier therefore shadows any later one that would
 * also match.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.EmergencyCallActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.activities.SettingsActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.activities.TourPlanningActivity;
import de.mirorix.activities.WWFilterActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.ar.AugmentedReality;
import de.mirorix.community.CommunityActivity;
import de.mirorix.objects.TreeType;
import de.mirorix.qrcode.QRCodeHelpActivity;
import de.mirorix.tools.AltimeterActivity;
import de.mirorix.tools.CompassActivity;
import de.mirorix.tools.ShortcomingsDetectiveActivity;
import de.mirorix.tools.SlopeAngleActivity;
import de.mirorix.tracking.TrackingTabActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class represents a list of all <b>allowed</b> uri schemes.<br>
 * Every scheme has to be added in the constructor.<br>
 * Order is important: the first uri that can handle a given uri is used, so more specific uris
 * should be added before default uris.<br>
 *
 */
public class UriContainer
{

	/**
	 * Only addUri fills this list, by appending, so list position is the matching priority.
	 */
	ArrayList<NavigationUri> mUris = new ArrayList<NavigationUri>();




	public UriContainer()
	{
		// web and file uris	
		addUri(new WebUri("http"));
		addUri(new WebUri("http-nonavigation"));
		addUri(new WebUri("https"));
		addUri(new WebUri("feed"));
		addUri(new WebUri("file"));
		addUri(new WebUri("file-newcontroller"));
		addUri(new MarketUri());

		// shortcuts
		addUri(new ShortcutUri(TreeType.POI));
		addUri(new ShortcutUri(TreeType.HUT));
		addUri(new ShortcutUri(TreeType.OFFER));
		addUri(new ShortcutUri(TreeType.TOUR));

		// category uris
		addUri(new CategoryTreeUri(TreeType.POI));
		addUri(new CategoryTreeUri(TreeType.HUT));
		addUri(new CategoryTreeUri(TreeType.OFFER));
		addUri(new CategoryTreeUri(TreeType.CONDITION));
		addUri(new CategoryTreeUri(TreeType.TOUR));

		// object list uris (both default and extern)
		addUri(ObjectListUri.createObjectListUri(TreeType.POI));
		addUri(ObjectListUri.createObjectListUri(TreeType.HUT));
		addUri(ObjectListUri.createObjectListUri(TreeType.OFFER));
		addUri(ObjectListUri.createObjectListUri(TreeType.TOUR));
		addUri(ObjectListUri.createObjectListUri(TreeType.SKIRESORT));
		addUri(ObjectListUri.createExternObjectListUri(TreeType.POI));
		addUri(ObjectListUri.createExternObjectListUri(TreeType.HUT));
		addUri(ObjectListUri.createExternObjectListUri(TreeType.OFFER));
		addUri(ObjectListUri.createExternObjectListUri(TreeType.TOUR));
		addUri(ObjectListUri.createExternObjectListUri(TreeType.SKIRESORT));

		// special list uris
		addUri(new TopTipUri());
		addUri(new DynamicMenuUri());
		addUri(new InfoUri());
		addUri(new DownloadMediaUri());
		addUri(new FavoritesUri("memos"));
		addUri(new FavoritesUri("favourites"));
		addUri(new ContentCollectorUri());
		addUri(new AltitudeCollectorUri());
		addUri(new AToBUri());

		// activities
		add("map", GMapActivity.class);
		add("emergencyCall", EmergencyCallActivity.class);
		add("tourPlanner", TourPlanningActivity.class);
		add("offlineSettings", SettingsActivity.class);
		add("trackRecorder", TrackingTabActivity.class);
		add("myTracks", DetailListTabActivity.class, R.string.Meine_Tracks, DetailListTabActivity.MODE_MY_TRACKS);
		add("qrCodeReader", QRCodeHelpActivity.class);
		add("skiresorts", SkiresortActivity.class, R.string.Skigebiete, -1);
		addUri(SkiResortUri.createSnowReportUri());
		addUri(SkiResortUri.createSkiResortListUri());
		addUri(new FeedbackUri());
		add("signErrorReport", ShortcomingsDetectiveActivity.class, true);
		add("compass", CompassActivity.class);
		add("altimeter", AltimeterActivity.class);
		add("slopeAngle", SlopeAngleActivity.class);
		add("peakFinder", AugmentedReality.class);
		add("wwFilterTest", WWFilterActivity.class);
		add("community", CommunityActivity.class);
		

		// direct object uris
		addUri(new DirectObjectUri("tour"));
		addUri(new DirectObjectUri("poi"));
		addUri(new DirectObjectUri("skiresort"));
	}

	public boolean canHandleUri(String destUri)
	{
		return destUri.startsWith("submenu://") || getMatchingUri(destUri) != null || destUri.startsWith("config://TestingServer");
	}

	/**
	 * Returns null when no entry claims destUri. Otherwise the first matching entry builds the
	 * intent, which may itself be null.
	 */
	public Intent getIntent(Activity activity, String headerText, String destUri)
	{
		NavigationUri uri = getMatchingUri(destUri);
		Intent retVal = null;
		if(uri != null)
		{
			retVal = uri.createIntent(activity, headerText, destUri);
		}
		return retVal;
	}
	
	/**
	 * Scans the list in registration order and returns null for an empty list or when nothing
	 * matches.
	 */
	private NavigationUri getMatchingUri(String destUri)
	{
		NavigationUri retVal = null;
		Iterator<NavigationUri> iterator = mUris.iterator();
		while(iterator.hasNext())
		{
			NavigationUri uri = iterator.next();
			if(uri.canHandleUri(destUri))
			{
				retVal = uri;
				break;
			}
		}
		return retVal;
	}

	/**
	 * The add overloads wrap an activity class in an ActivityUri under the given scheme,
	 * optionally with a header flag or with a header string resource and activity mode. They then
	 * append it like any other entry.
	 */
	private <T> void add(String scheme, Class<T> activity)
	{
		addUri(new ActivityUri<T>(scheme, activity));
	}

	private <T> void add(String scheme, Class<T> activity, boolean putHeader)
	{
		addUri(new ActivityUri<T>(scheme, activity, putHeader));
	}

	private <T> void add(String scheme, Class<T> activity, int headerTextResId, int activityModeId)
	{
		addUri(new ActivityUri<T>(scheme, activity, headerTextResId, activityModeId));
	}

	/**
	 * Appending is the only way entries enter the list, and duplicates are kept. A later entry
	 * that matches exactly the same links as an earlier one is never reached.
	 */
	private void addUri(NavigationUri uri)
	{
		mUris.add(uri);
	}
}

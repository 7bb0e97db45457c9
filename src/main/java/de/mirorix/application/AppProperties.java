/*
 * Gives static access to app configuration: feature flags, numeric options, menus and the shared
 * settings objects, all read from Android resources through PropertyLoader's helpers. Most flags
 * sit in static wrapper fields that stay null until their getter first reads the resource; after
 * that the cached value is returned for the rest of the process. Many has* checks do not read a
 * flag. They search the navigation menu, which is built once from the navigationItems array, for a
 * fixed URI or title. The offline, map-layer, API and menu-layout settings objects are each
 * created on first request and then reused.
 */
package de.mirorix.application;

import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationItemsHelper;

public class AppProperties extends PropertyLoader {

	public static final String ACTIVITY_MODE_KEY = "ACTIVITY_MODE";
	public static final String FORCE_REFRESH_KEY = "FORCE_REFRESH";
	public static final String ACTIVITY_RESULT_KEY = "ACTIVITY_RESULT_KEY";

	/**
	 * Each wrapper below is null until its getter first loads it, so null means not yet read
	 * rather than false.
	 */
	private static Boolean includeRegionFilter = null;
	private static Boolean includeWhatWhereFilter = null;
	private static Boolean includeAdMob = null;
	private static Boolean includeAudioGuide = null;
	private static Boolean includeVideoGuide = null;
	private static Boolean alternatingMenuList = null;
	private static Boolean seasonalBackgroundImage = null;
	private static Boolean enableTracing = null;
	private static Boolean enableWeather = null;
	private static Boolean includeNavigation = null;
	private static Boolean shareWithFriends = null;
	private static Boolean canCreateConditions = null;
	private static Boolean canCreateTours = null;
	private static Boolean canEditFavoriteLists = null;
	private static Boolean extendedPdfLayoutOptions = null;
	private static Boolean enableNewFavorites = null;
	private static Boolean deleteOldFavorites = null;
	private static Boolean callDelegateAfterAsynchronousUpdates = null;
	private static Boolean showAugmentedReality = null;
	private static Boolean startMapAtUserPosition = null;
	private static Boolean supportsOepnv = null;
	private static Boolean supportsTwitter = null;
	private static Boolean supportsFacebook = null;
	private static Boolean hasIntroMessage = null;
	private static Integer regionTreeMode = null;
	private static Integer objectListPreselectedItem = null;
	private static Boolean showAllObjectsOptionInLists = null;
	private static String[] mediaFiles = null;
	private static NavigationItem navigationMenu = null;
	private static NavigationItem infoMenu = null;

	public static final String DEFAULT_DATA_FOLDER_NAME = "AlpRegio";
	private static OfflineSettings offlineSettings = null;

	private static MapLayerSettings mapLayerSettings = null;
	private static ApiSettings apiSettings = null;

	private static MenuLayoutSettings menuLayoutSettings = null;

	public static final String TILES_DATABASE_FILE_NAME = "offline_tiles.sqlite";
	public static final String TILES_DATABASE_JOURNAL_FILE_NAME = "offline_tiles.sqlite-journal";

	public static final int NEW_CONDITION_REQUEST = 432;
	public static final int SHOW_DETAILS_REQUEST = 433;
	public static final int NEW_COMMENT_REQUEST = 434;

	public static boolean showAllObjectsOptionInLists() {
		if ( showAllObjectsOptionInLists == null ) {
			showAllObjectsOptionInLists = getBoolean( R.bool.show_all_objects_option_in_lists );
		}
		return showAllObjectsOptionInLists;
	}

	/**
	 * Returns the interface type while caching the concrete instance, so callers see only the read
	 * methods.
	 */
	public static IOfflineSettings getOfflineSettings() {
		if ( offlineSettings == null ) {
			offlineSettings = new OfflineSettings();
		}
		return offlineSettings;
	}

	public static IMapLayerSettings getMapSettings() {
		if ( mapLayerSettings == null ) {
			mapLayerSettings = new MapLayerSettings();
		}
		return mapLayerSettings;
	}

	public static ApiSettings getApiSettings() {
		if ( apiSettings == null ) {
			apiSettings = new ApiSettings();
		}
		return apiSettings;
	}

	public static MenuLayoutSettings getMenuLayoutSettings() {
		if ( menuLayoutSettings == null ) {
			menuLayoutSettings = new MenuLayoutSettings();
		}
		return menuLayoutSettings;
	}

	/**
	 * Picks the winter or summer category IDs and splits them on commas. For example, "12,34"
	 * gives ["12","34"]. It returns null when additional map content is switched off or the string
	 * is empty, so callers must handle null.
	 */
	public static String[] getMapContentPanelIds( boolean forWinterMap ) {
		String mapContentPanelIds = getString( forWinterMap ? R.string.map_content_panel_winter_category_ids : R.string.map_content_panel_category_ids );
		if ( Setting.map().showAdditionalMapContent() && mapContentPanelIds != null && mapContentPanelIds.length() > 0 ) {
			return mapContentPanelIds.split( "," );
		}
		return null;
	}

	/**
	 * A non-empty summer list is enough on its own. The winter list counts only when an Outdoor
	 * Active or OSM winter layer is enabled.
	 */
	public static boolean hasMapContentPanel() {
		String mapContentPanelSummerIds = getString( R.string.map_content_panel_category_ids );
		if ( mapContentPanelSummerIds != null && mapContentPanelSummerIds.length() > 0 ) {
			return true;
		} else if ( AppProperties.getMapSettings().enableOutdoorActiveWinter() || AppProperties.getMapSettings().enableOSMWinter() ) {
			String mapContentPanelWinterIds = getString( R.string.map_content_panel_winter_category_ids );
			if ( mapContentPanelWinterIds != null && mapContentPanelWinterIds.length() > 0 ) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasWinterMapContentPanel() {
        // Compares the two raw strings, so "1,2" and "2,1" count as different. The summer string
        // must not be null, since equals is called on it.
        return !getString(R.string.map_content_panel_category_ids).equals(getString(R.string.map_content_panel_winter_category_ids));
	}

	/**
	 * @return true if seasonal background images shall be used
	 */
	public static boolean seasonalBackgroundImage() {
		if ( seasonalBackgroundImage == null ) {
			seasonalBackgroundImage = getBoolean( R.bool.seasonal_background_image );
		}
		return seasonalBackgroundImage.booleanValue();
	}

	/**
	 * The colour comparison runs once and is cached. When the colours differ, even positions get
	 * the base selector and odd positions get the alternating one, so position 3 gives
	 * list_alternating_background_selector. The result is a resource id, not a colour.
	 */
	public static int getMenuBackground( int listPosition ) {
		if ( alternatingMenuList == null ) {
			alternatingMenuList = getResources().getColor( R.color.table_alternating_color )
					!= getResources().getColor( R.color.table_color );
		}
		if ( alternatingMenuList.booleanValue() ) {
			return listPosition % 2 == 0 ? R.color.list_background_selector : R.color.list_alternating_background_selector;
		} else {
			return R.color.list_background_selector;
		}
	}

	public static boolean includeRegionFilter() {
		if ( includeRegionFilter == null ) {
			includeRegionFilter = getBoolean( R.bool.include_regionfilter );
		}
		return includeRegionFilter;
	}

	public static boolean includeWhatWhereFilter() {
		if ( includeWhatWhereFilter == null ) {
			includeWhatWhereFilter = getBoolean( R.bool.include_whatwherefilter );
		}
		return includeWhatWhereFilter;
	}

	public static boolean includeAdMob() {
		if ( includeAdMob == null ) {
			includeAdMob = getBoolean( R.bool.include_admob );
		}
		return includeAdMob;
	}

	public static boolean includeAudioGuide() {
		if ( includeAudioGuide == null ) {
			includeAudioGuide = getBoolean( R.bool.include_audioguide );
		}
		return includeAudioGuide;
	}

	public static boolean includeVideoGuide() {
		if ( includeVideoGuide == null ) {
			includeVideoGuide = getBoolean( R.bool.include_videoguide );
		}
		return includeVideoGuide;
	}

	public static boolean startMapAtUserPosition() {
		if ( startMapAtUserPosition == null ) {
			startMapAtUserPosition = getBoolean( R.bool.start_map_at_user_position );
		}
		return startMapAtUserPosition;
	}

	public static LatLng getMapStartPosition() {
		// The start point is parsed on every call and is not cached. A non-numeric resource throws
		// NumberFormatException.
		return new LatLng( Double.parseDouble( getString( R.string.startpoint_lat ) ), Double.parseDouble( getString( R.string.startpoint_lon ) ) );
	}

	public static boolean supportsTwitter() {
		if ( supportsTwitter == null ) {
			try {
				String consumerKey = getString( R.string.twitter_consumer_key );
				String secretKey = getString( R.string.twitter_secret_key );
				// Twitter counts as supported only when both keys are non-empty. A missing
				// resource is caught below, logged and cached as false.
				supportsTwitter = Boolean.valueOf( consumerKey.length() > 0 && secretKey.length() > 0 );
			} catch ( Resources.NotFoundException e ) {
				supportsTwitter = false;
				e.printStackTrace();
			}
		}
		return supportsTwitter;
	}

	public static boolean supportsFacebook() {
		if ( supportsFacebook == null ) {
			try {
				String facebookId = getString( R.string.facebook_id );
				// Facebook support follows the same rule: a non-empty id means supported, and a
				// missing resource is cached as false.
				supportsFacebook = Boolean.valueOf( facebookId.length() > 0 );
			} catch ( Resources.NotFoundException e ) {
				supportsFacebook = false;
				e.printStackTrace();
			}
		}
		return supportsFacebook;
	}

	public static boolean supportsRouteGuidance() {
		String allRoutesLabel = "A B Route Guide";
		// The lookup is by exact title text, not by URI, so renaming that menu item changes the
		// result.
		NavigationItem navItem = getNavigationMenu().getNavigationItemByTitle( allRoutesLabel );
		return navItem != null;
	}

	public static boolean supportsOepnv() {
		if ( supportsOepnv == null ) {
			// A substring test, so "OEPNV" anywhere in the selector string enables it.
			supportsOepnv = getString( R.string.tour_planner_network_selectors ).contains( "OEPNV" );
		}
		return supportsOepnv;
	}

	public static boolean hasInfoMenu() {
		// These URI checks search the cached menu on every call. Only the menu itself is cached,
		// not the answers.
		NavigationItem navItem = getNavigationMenu().getNavigationItemByUri( "menu://impressum" );
		return navItem != null;
	}

	public static boolean hasTrackRecorder() {
		NavigationItem navItem = getNavigationMenu().getNavigationItemByUri( "menu://trackRecorder" );
		return navItem != null;
	}

	public static boolean hasCommunity() {
		String communityUri = "menu://community";
		NavigationItem navItem = getNavigationMenu().getNavigationItemByUri( communityUri );
		return navItem != null;
	}

	public static boolean hasConditions() {
		String conditionsUri = "menu://conditions";
		NavigationItem navItem = getNavigationMenu().getNavigationItemByUri( conditionsUri );
		return navItem != null;
	}

	public static boolean hasShortcomingsDetective() {
		String uri = "menu://signErrorReport";
		NavigationItem navItem = getNavigationMenu().getNavigationItemByUri( uri );
		return navItem != null;
	}

	public static String getShortcomingsDetectiveTitle() {
		String uri = "menu://signErrorReport";
		// Assumes the item exists; with no matching item, getTitle is called on null and throws.
		// Call hasShortcomingsDetective first.
		NavigationItem navItem = getNavigationMenu().getNavigationItemByUri( uri );
		return navItem.getTitle();
	}

	public static String getTourPlanningTitle() {
		String uri = "menu://tourPlanner";
		// Has the same precondition: a tour-planner item must be present in the menu.
		NavigationItem navItem = getNavigationMenu().getNavigationItemByUri( uri );
		return navItem.getTitle();
	}

	public static boolean hasAltitudeCollector() {
		String altitudeCollectorUri = "menu://altitudeCollector";
		// Prefix matching, so items whose URI carries more text after the prefix also count.
		List<NavigationItem> navItems = getNavigationMenu().getAllNavigationItemsStartingWithUri( altitudeCollectorUri );
		return navItems.size() > 0;
	}

	public static String getAltitudeCollectorSubject() {
		String altitudeCollectorSubject = getString( R.string.altitude_collector_subject );
		// A configured subject that is not blank wins. Otherwise the title of the first menu item
		// with the matching prefix is used, and get(0) throws when there is no such item.
		if ( altitudeCollectorSubject == null || altitudeCollectorSubject.trim().equals( "" ) ) {
			String altitudeCollectorUri = "menu://altitudeCollector";
			List<NavigationItem> navItems = getNavigationMenu().getAllNavigationItemsStartingWithUri( altitudeCollectorUri );
			return navItems.get( 0 ).getTitle();
		}
		return altitudeCollectorSubject;
	}

	public static String getContentCollectorSubject() {
		String contentCollectorSubject = getString( R.string.content_collector_subject );
		// Has the same fallback as getAltitudeCollectorSubject, using the collector URI prefix.
		if ( contentCollectorSubject == null || contentCollectorSubject.trim().equals( "" ) ) {
			String contentCollectorUri = "menu://collector";
			List<NavigationItem> navItems = getNavigationMenu().getAllNavigationItemsStartingWithUri( contentCollectorUri );
			return navItems.get( 0 ).getTitle();
		}
		return contentCollectorSubject;
	}

	/**
	 * @return the navigation menu
	 */
	public static NavigationItem getNavigationMenu() {
		// Built once with the application context. Every caller receives the same object, so items
		// added to it later persist.
		if ( navigationMenu == null ) {
			String[] addNavItems = getResources().getStringArray( R.array.navigationItems );
			navigationMenu = NavigationItemsHelper.getNavigationMenu( getContext(), addNavItems );
		}
		return navigationMenu;
	}

	public static boolean hasMediaFiles() {
		// An empty array counts as having no media. The second call returns the cached array.
		return getMediaFiles() != null && getMediaFiles().length > 0;
	}

	public static String[] getMediaFiles() {
		if ( mediaFiles == null ) {
			mediaFiles = getResources().getStringArray( R.array.additionalMedia );
		}
		return mediaFiles;
	}

	public static NavigationItem getInfoMenu() {
		// Built only once. Each insertion at index 0 pushes the earlier ones down, so the final
		// order from the top is legal notice, data privacy, acknowledgements, then the optional
		// download item, then the menuMoreItems entries.
		if ( infoMenu == null ) {
			String[] addNavItems = getResources().getStringArray( R.array.menuMoreItems );
			infoMenu = NavigationItemsHelper.getNavigationMenu( getContext(), addNavItems );

			// The download entry appears only when media files exist and the audio guide is
			// included.
			if ( hasMediaFiles() && includeAudioGuide() ) {
				infoMenu.addNavigationItem( 0,
						new NavigationItem( getString( R.string.download_audio_title ), "menu://downloadAdditionalMedia", R.drawable.iconnav_btn_hinweise ) );
			}

			infoMenu.addNavigationItem( 0,
					new NavigationItem( getString( R.string.acknowledgements ), "file://Acknowledgements.html", R.drawable.iconnav_btn_lizenzhinweise ) );
			infoMenu.addNavigationItem( 0,
					new NavigationItem( getString( R.string.data_privacy ), "file://Privacy.html", R.drawable.iconnav_btn_datenschutz ) );
			infoMenu.addNavigationItem( 0,
					new NavigationItem( getString( R.string.legal_notice ), "file://impressum.html", R.drawable.iconnav_btn_impressum ) );
		}
		return infoMenu;
	}

	/**
	 * A separate flag is needed here because null is a valid cached result, meaning no testing
	 * server is configured.
	 */
	private static String testingServerData = null;
	private static boolean serverConfigInitialized = false;

	public static String getTestingServerData() {
		if ( !serverConfigInitialized ) {
			try {
				// The flag is set before the lookup so that a missing URI is cached as null. The
				// catch block resets it, so a missing resource array is retried on the next call.
				serverConfigInitialized = true;
				String[] addNavItems = getResources().getStringArray( R.array.navigationItems );
				String prefix = "config://TestingServer/";
				String uri = NavigationItemsHelper.getNavigationUri( addNavItems, prefix );
				if ( uri != null ) {
					testingServerData = uri.replace( prefix, "" );
				}
			} catch ( Resources.NotFoundException e ) {
				serverConfigInitialized = false;
				testingServerData = null;
				e.printStackTrace();
			}
		}
		return testingServerData;
	}

	public static boolean enableTracing() {
		if ( enableTracing == null ) {
			enableTracing = getBoolean( R.bool.enable_tracing );
		}
		return enableTracing.booleanValue();
	}

	public static boolean weatherEnabled() {
		if ( enableWeather == null ) {
			enableWeather = getBoolean( R.bool.enable_weather );
		}
		return enableWeather.booleanValue();
	}

	public static boolean includeNavigation() {
		if ( includeNavigation == null ) {
			includeNavigation = getBoolean( R.bool.include_navigation );
		}
		return includeNavigation;
	}

	public static boolean shareWithFriends() {
		if ( shareWithFriends == null ) {
			shareWithFriends = getBoolean( R.bool.community_enable_share_with_friends );
		}
		return shareWithFriends;
	}

	public static boolean canCreateConditions() {
		if ( canCreateConditions == null ) {
			canCreateConditions = getBoolean( R.bool.community_can_create_current_conditions );
		}
		// The cached flag alone is not enough; community and conditions menu entries must also
		// exist, and they are checked on every call.
		return hasCommunity() && hasConditions() && canCreateConditions;
	}

	public static boolean canCreateTours() {
		if ( canCreateTours == null ) {
			canCreateTours = getBoolean( R.bool.community_can_create_tours );
		}
		// Also requires a community menu entry, which is checked on every call.
		return hasCommunity() && canCreateTours;
	}

	public static boolean canEditFavoriteLists() {
		if ( canEditFavoriteLists == null ) {
			canEditFavoriteLists = getBoolean( R.bool.community_can_add_and_delete_baskets );
		}
		return canEditFavoriteLists.booleanValue();
	}

	public static boolean extendedPdfLayoutOptions() {
		if ( extendedPdfLayoutOptions == null ) {
			extendedPdfLayoutOptions = getBoolean( R.bool.community_pdf_extended_layout_options );
		}
		return extendedPdfLayoutOptions.booleanValue();
	}

	public static boolean enableNewFavorites() {
		if ( enableNewFavorites == null ) {
			enableNewFavorites = getBoolean( R.bool.enable_new_favorites );
		}
		return enableNewFavorites.booleanValue();
	}

	public static boolean deleteOldFavorites() {
		if ( deleteOldFavorites == null ) {
			deleteOldFavorites = getBoolean( R.bool.delete_old_favorites );
		}
		return deleteOldFavorites.booleanValue();
	}

	public static boolean callDelegateAfterAsynchronousUpdates() {
		if ( callDelegateAfterAsynchronousUpdates == null ) {
			callDelegateAfterAsynchronousUpdates = getBoolean( R.bool.call_delegate_after_asynchronous_updates );
		}
		return callDelegateAfterAsynchronousUpdates.booleanValue();
	}

	public static boolean showAugmentedReality() {
		if ( showAugmentedReality == null ) {
			showAugmentedReality = getBoolean( R.bool.show_augmented_reality );
		}
		return showAugmentedReality.booleanValue();
	}

	/**
	 * @return region tree mode, 1 if not configured
	 */
	public static int getRegionTreeMode() {
		if ( regionTreeMode == null ) {
			regionTreeMode = getInteger( R.integer.region_tree, 1 );
		}
		return regionTreeMode.intValue();
	}

	public static int getObjectListPreselectedItem() {
		if ( objectListPreselectedItem == null ) {
			// Falls back to 0 when the integer resource is not configured.
			objectListPreselectedItem = getInteger( R.integer.object_list_preselected_item, 0 );
		}
		return objectListPreselectedItem.intValue();
	}

	public static boolean hasIntroMessage() {
		if ( hasIntroMessage == null ) {
			try {
				String introMessage = getString( R.string.app_start_message );
				// A null or empty message counts as no intro. A missing resource is logged and
				// cached as false.
				hasIntroMessage = Boolean.valueOf( introMessage != null && introMessage.length() > 0 );
			} catch ( Resources.NotFoundException e ) {
				hasIntroMessage = false;
				e.printStackTrace();
			}
		}
		return hasIntroMessage;
	}
}

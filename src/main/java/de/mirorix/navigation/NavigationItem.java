package de.mirorix.navigation;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.mirorix.application.MyApplication;
import de.mirorix.utils.LanguageUtils;
import de.mirorix.utils.Log;

/**
 * An entry of a menu: a title, an uri that the UriContainer resolves and an optional icon. An
 * entry whose uri is "submenu://N" is a menu itself and holds N entries.
 */
public class NavigationItem implements Parcelable {

	private static final String SUBMENU_SCHEME = "submenu://";

	private String mTitle;
	private String mUri;
	private String mIconName;
	private int mIconResId;
	private ArrayList<NavigationItem> mItems = new ArrayList<NavigationItem>();

	/**
	 * @param uri the uri, URL-encoded or plain
	 */
	public NavigationItem(String title, String uri) {
		this(title, uri, 0);
	}

	/**
	 * @param iconName the name of a drawable; '-' stands for '_'
	 */
	public NavigationItem(String title, String uri, String iconName) {
		// The name is resolved to a drawable on first use, in getIconResId.
		this(title, uri, 0);
		mIconName = iconName;
	}

	public NavigationItem(String title, String uri, int iconResId) {
		mTitle = title;
		mUri = decode(uri);
		mIconResId = iconResId;
	}

	private NavigationItem(Parcel in) {
		mTitle = in.readString();
		mUri = in.readString();
		mIconName = in.readString();
		mIconResId = in.readInt();
		// Read in the order that writeToParcel writes. The entries come back recursively through
		// CREATOR.
		in.readTypedList(mItems, CREATOR);
	}

	/**
	 * @return a menu that expects the given number of entries
	 */
	public static NavigationItem createMenu(int expectedSize) {
		// Untitled. The count is only announced; the entries are added afterwards.
		return new NavigationItem(null, SUBMENU_SCHEME + expectedSize);
	}

	private static String decode(String uri) {
		try {
			return URLDecoder.decode(uri, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(NavigationItem.class, "cannot decode " + uri);
			return uri;
		} catch (IllegalArgumentException e) {
			return uri;
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUri() {
		return mUri;
	}

	public boolean isMenu() {
		return mUri != null && mUri.startsWith(SUBMENU_SCHEME);
	}

	/**
	 * @return the number of entries that a menu's uri announces, 0 for other entries
	 */
	public int getExpectedSize() {
		if (!isMenu()) {
			return 0;
		}
		try {
			return Integer.parseInt(mUri.substring(SUBMENU_SCHEME.length()).trim());
		} catch (NumberFormatException e) {
			Log.e(getClass(), "no size in " + mUri);
			return 0;
		}
	}

	public boolean hasIcon() {
		return getIconResId() != 0;
	}

	/**
	 * @return the icon, or null when the entry has none
	 */
	public Drawable getIcon() {
		int resId = getIconResId();
		return resId != 0 ? MyApplication.getAppResources().getDrawable(resId) : null;
	}

	private int getIconResId() {
		// Looked up once and then cached. A name that matches no drawable gives 0 and is looked up
		// again at the next call.
		if (mIconResId == 0 && mIconName != null && mIconName.length() > 0) {
			// '-' becomes '_', so "arrow-left" finds the drawable arrow_left.
			mIconResId = MyApplication.getAppResources().getIdentifier(mIconName.replace('-', '_'), "drawable",
					MyApplication.getAppContext().getPackageName());
		}
		return mIconResId;
	}

	// ---------------------------------------------------------------- entries of a menu

	public void addNavigationItem(NavigationItem item) {
		mItems.add(item);
	}

	public void addNavigationItem(int index, NavigationItem item) {
		mItems.add(index, item);
	}

	public NavigationItem getNavigationItem(int index) {
		return mItems.get(index);
	}

	public int size() {
		return mItems.size();
	}

	public List<NavigationItem> asList() {
		// The live list, not a copy: changes through it change the menu.
		return mItems;
	}

	/**
	 * @return the first entry at any depth with this uri, or null
	 */
	public NavigationItem getNavigationItemByUri(String uri) {
		for (NavigationItem item : mItems) {
			// uri must not be null. Entries without a uri never match.
			if (uri.equals(item.mUri)) {
				return item;
			}
			// Depth first: a match inside an earlier entry wins over a later entry of this level.
			NavigationItem found = item.getNavigationItemByUri(uri);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * @return the first entry at any depth with this title, or null
	 */
	public NavigationItem getNavigationItemByTitle(String title) {
		for (NavigationItem item : mItems) {
			if (title.equals(item.mTitle)) {
				return item;
			}
			NavigationItem found = item.getNavigationItemByTitle(title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * @return the entries at any depth whose uri starts with the prefix
	 */
	public List<NavigationItem> getAllNavigationItemsStartingWithUri(String prefix) {
		List<NavigationItem> result = new ArrayList<NavigationItem>();
		for (NavigationItem item : mItems) {
			if (item.mUri != null && item.mUri.startsWith(prefix)) {
				result.add(item);
			}
			// Each match is followed by its own matches below it, in menu order.
			result.addAll(item.getAllNavigationItemsStartingWithUri(prefix));
		}
		return result;
	}

	/**
	 * Removes the entries at any depth whose uri nothing can open.
	 */
	public void removeInvalidEntries() {
		Iterator<NavigationItem> iterator = mItems.iterator();
		while (iterator.hasNext()) {
			NavigationItem item = iterator.next();
			// An entry without a valid uri is removed with everything it holds. Kept entries are
			// then checked inside.
			if (item.mUri == null || !NavigationItemsHelper.canHandleUri(item.mUri)) {
				Log.e(getClass(), "removing entry " + item.mTitle + " with uri " + item.mUri);
				iterator.remove();
			} else {
				item.removeInvalidEntries();
			}
		}
	}

	/**
	 * Removes the menus at any depth that hold no entries.
	 */
	public void removeEmptyMenus() {
		Iterator<NavigationItem> iterator = mItems.iterator();
		while (iterator.hasNext()) {
			NavigationItem item = iterator.next();
			// Children first, so a menu that empties out below is removed in the same pass.
			item.removeEmptyMenus();
			if (item.isMenu() && item.mItems.isEmpty()) {
				iterator.remove();
			}
		}
	}

	/**
	 * Replaces each menu at any depth that holds one entry by that entry.
	 */
	public void removeSingleSubmenus() {
		for (int i = 0; i < mItems.size(); i++) {
			NavigationItem item = mItems.get(i);
			item.removeSingleSubmenus();
			if (item.isMenu() && item.mItems.size() == 1) {
				// The single entry takes the menu's place, with its own title and uri. Children
				// were reduced first, so a chain of single menus collapses to its deepest entry.
				mItems.set(i, item.mItems.get(0));
			}
		}
	}

	/**
	 * Translates the standard titles of the entries at any depth.
	 */
	public void translateStandardTitles(LanguageUtils languageUtils) {
		// Only the entries are translated, never this item's own title.
		for (NavigationItem item : mItems) {
			if (item.mTitle != null) {
				item.mTitle = languageUtils.translate(item.mTitle);
			}
			item.translateStandardTitles(languageUtils);
		}
	}

	// ---------------------------------------------------------------- Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order must match the Parcel constructor.
		dest.writeString(mTitle);
		dest.writeString(mUri);
		dest.writeString(mIconName);
		dest.writeInt(mIconResId);
		dest.writeTypedList(mItems);
	}

	public static final Parcelable.Creator<NavigationItem> CREATOR = new Parcelable.Creator<NavigationItem>() {
		@Override
		public NavigationItem createFromParcel(Parcel in) {
			return new NavigationItem(in);
		}

		@Override
		public NavigationItem[] newArray(int size) {
			return new NavigationItem[size];
		}
	};
}

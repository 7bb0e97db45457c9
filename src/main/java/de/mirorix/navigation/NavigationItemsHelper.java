/*
 * Builds the app's navigation menu from a flat string array and resolves menu URIs to intents
 * through one shared UriContainer. The array is read in triples. A depth-first walk nests each
 * item under the preceding menu, according to the number of children that menu expects. The
 * finished tree is pruned of invalid entries, empty menus and single submenus, and its standard
 * titles are then translated.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.mirorix.utils.LanguageUtils;
import de.mirorix.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class NavigationItemsHelper {

	public interface NavigationItemClickListener {
		void onNavigationItemClicked(NavigationItem item);
	}

	private static UriContainer uris = new UriContainer(); 

	public static boolean canHandleUri(final String ursprung) {
		return uris.canHandleUri(ursprung);	
	}

	public static Intent getIntentFromUri(Activity parent, String intentUri, String headerText) {
		Log.e(NavigationItemsHelper.class, "Getting intent for uri " + intentUri);
		return uris.getIntent(parent, headerText, intentUri);	
	}

	public static String getNavigationUri(String[] addNavItems, String searchUri) {
		String navigationUri = null;
		for (int i = 1; i < addNavItems.length; i += 3) {
			try {
				navigationUri = URLDecoder.decode(addNavItems[i], "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			if (navigationUri.startsWith(searchUri)) {
				return navigationUri;
			}
		}
		return null;
	}
	
	public static NavigationItem getNavigationMenu(Context context, String[] addNavItems) {
		NavigationItem[] items = createNavigationItems(addNavItems);
		// The root expects as many children as there are items, so appendChildren keeps adding
		// top-level items until the array is used up.
		NavigationItem mainMenu = NavigationItem.createMenu(items.length);
		appendChildren(mainMenu, items, 0);
		mainMenu.removeInvalidEntries();
		mainMenu.removeEmptyMenus();
		mainMenu.removeSingleSubmenus();
		mainMenu.translateStandardTitles(new LanguageUtils(context));
		return mainMenu;
	}

	private static NavigationItem[] createNavigationItems(String[] navItems) {
		ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
		// The length must be a multiple of three; a trailing partial triple indexes past the end
		// and throws.
		for (int i = 0; i < navItems.length; i += 3) {
			NavigationItem item = new NavigationItem(navItems[i], navItems[i + 1], navItems[i + 2]);
			items.add(item);
		}
		return items.toArray(new NavigationItem[items.size()]);
	}

	/**
	 * Returns the index after the last item consumed. A menu takes its expected number of
	 * children, and each child is followed at once by its own subtree. Under the root, items [M
	 * expecting 2, a, b, c] put a and b inside M and c at top level; too few items leave a menu
	 * short.
	 */
	private static int appendChildren(NavigationItem parent, NavigationItem[] items, int itemsPos) {
		if (parent.isMenu()) {
			int childrenCount = parent.getExpectedSize();
			int appendedChildren = 0;
			while (appendedChildren < childrenCount && itemsPos < items.length) {
				NavigationItem child = items[itemsPos];
				parent.addNavigationItem(child);
				itemsPos = appendChildren(child, items, itemsPos + 1);
				appendedChildren++;
			}
		}
		return itemsPos;
	}
}

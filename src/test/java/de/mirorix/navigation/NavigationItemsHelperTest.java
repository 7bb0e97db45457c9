/*
 * Builds navigation trees with `NavigationItemsHelper` from flat string arrays that hold three
 * entries per item: a title, a URL-encoded URI and an icon name, where an empty name means no
 * icon. The tests check how submenus take the entries after them, how cleaning drops entries, and
 * how a configured URI is found by its prefix.
 */
package de.mirorix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class NavigationItemsHelperTest {

	/**
	 * The varargs must hold whole triples: title, encoded URI, icon.
	 */
	private static NavigationItem menu(String... triples) {
		return NavigationItemsHelper.getNavigationMenu(MyApplication.getAppContext(), triples);
	}

	@Test
	public void submenusTakeTheFollowingEntries() {
		NavigationItem root = menu(
				"A", "submenu%3A%2F%2F2", "",
				"A1", "menu%3A%2F%2Fmap", "",
				"A2", "menu%3A%2F%2Fcompass", "iconnav_btn_kompass",
				"B", "menu%3A%2F%2Ffeedback", "");
		assertEquals(2, root.size());
		NavigationItem a = root.getNavigationItem(0);
		assertTrue(a.isMenu());
		assertEquals("menu://compass", a.getNavigationItem(1).getUri());
		assertTrue(a.getNavigationItem(1).hasIcon());
		assertFalse(a.getNavigationItem(0).hasIcon());
		assertEquals("B", root.getNavigationItemByUri("menu://feedback").getTitle());
		assertEquals(1, root.getAllNavigationItemsStartingWithUri("menu://c").size());
	}

	@Test
	public void cleaningDropsUnknownUrisEmptyMenusAndSingleSubmenus() {
		// "Leer" takes the unknown entry as its only child; once that child is dropped the submenu
		// is empty and goes too. "Einzeln" holds only "Touren", which takes its place, leaving
		// "Touren" and "Kategorien".
		NavigationItem root = menu(
				"Leer", "submenu%3A%2F%2F1", "",
				"Unbekannt", "unknown%3A%2F%2Fx", "",
				"Einzeln", "submenu%3A%2F%2F1", "",
				"Touren", "menu%3A%2F%2Fmap", "",
				"Kategorien", "menu%3A%2F%2Fcategories", "");
		assertEquals(2, root.size());
		assertEquals("Touren", root.getNavigationItem(0).getTitle());
		assertFalse(root.getNavigationItem(0).isMenu());
		assertNull(root.getNavigationItemByTitle("Unbekannt"));
	}

	@Test
	public void configuredUriIsFoundDecoded() {
		assertEquals("menu://tours", NavigationItemsHelper.getNavigationUri(
				new String[] { "x", "menu%3A%2F%2Fmap", "", "y", "menu%3A%2F%2Ftours", "" }, "menu://t"));
	}
}

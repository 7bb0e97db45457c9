/*
 * Starts the main screen and checks its menu entries. It then taps Info to reach a
 * SubmenuNavigationActivity with three entries, and taps Datenschutz to reach a WebViewActivity
 * whose page text is checked.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.ScreenDriver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheMenuAndOpensSubmenusAndPages() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		List<String> texts = driver.texts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("- Touren", "- Entdecken", "- Karte", "- Winter")));

		assertTrue(driver.tap("Info"));
		assertEquals(SubmenuNavigationActivity.class, driver.current().getClass());
		assertEquals("Info", driver.current().getTitle());
		assertTrue(driver.texts().containsAll(java.util.Arrays.asList("- Impressum", "- Datenschutz", "- Lizenzhinweise")));

		assertTrue(driver.tap("Datenschutz"));
		assertEquals(WebViewActivity.class, driver.current().getClass());
		// describe gives the screen as text; it is both the failure message and the text that is
		// searched.
		assertTrue(driver.describe(), driver.describe().contains("[page] Datenschutz Die App lädt Touren"));
	}
}

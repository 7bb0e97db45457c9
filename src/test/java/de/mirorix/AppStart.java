package de.mirorix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.activities.MainActivity;
import standin.StandInServer;

/**
 * The app's start (not part of the test run): starts the stand-in server, launches MainActivity,
 * prints what it shows, then
 * taps the entries that -Dapp.tap names ("Info>Impressum") one after another and prints each
 * screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		StandInServer.start();
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		System.out.print(driver.describe());
		// A missing or empty property splits into one blank entry, which is skipped, so only the
		// start screen prints.
		String path = System.getProperty("app.tap", "");
		for (String entry : path.split(">")) {
			if (entry.trim().length() > 0) {
				System.out.println("-- tap \"" + entry.trim() + "\"");
				// tap throws when the entry is not on the screen, which ends the run there.
				if (!driver.tap(entry.trim())) {
					System.out.println("   (no new screen)");
				}
				System.out.print(driver.describe());
			}
		}
	}
}

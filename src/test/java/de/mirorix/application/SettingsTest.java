/*
 * Checks stored settings and encryption, each through its public methods: the paused-download
 * position, the list of recent offline map directories, the content-language fallback, the menu
 * layout types and the CryptoUtils round trips.
 */
package de.mirorix.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.utils.CryptoUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void downloadPositionMarksAPausedDownload() {
		// A fresh setting is expected to show no paused download, position 1, and the
		// additional-media dialog still to be offered.
		UserDialogSetting dialogs = new UserDialogSetting(MyApplication.getAppContext());
		assertFalse(dialogs.downloadPaused());
		assertEquals(1, dialogs.getDownloadFilePosition());
		assertTrue(dialogs.showDownloadAdditionalMediaDialog());
		// Storing any position after the start, here 4, counts as a paused download.
		dialogs.setDownloadPosition(4);
		assertTrue(dialogs.downloadPaused());
		assertEquals(4, dialogs.getDownloadFilePosition());
		// Finishing clears the pause and also stops offering the additional-media dialog.
		dialogs.setDownloadFinished();
		assertFalse(dialogs.downloadPaused());
		assertFalse(dialogs.showDownloadAdditionalMediaDialog());
	}

	@Test
	public void recentMapDirectoriesKeepOnlyThoseWithTiles() throws Exception {
		UserOfflineSetting offline = new UserOfflineSetting(MyApplication.getAppContext());
		File withTiles = new File(MyApplication.getCacheDirectory(), "maps1");
		withTiles.mkdirs();
		// Only maps1 receives an offline_tiles.sqlite file, while maps2 stays empty.
		new File(withTiles, "offline_tiles.sqlite").createNewFile();
		File empty = new File(MyApplication.getCacheDirectory(), "maps2");
		empty.mkdirs();
		// Both directories are set in turn, and the later one, maps1, becomes the manual
		// directory. The recent list is expected to keep maps1 alone, because maps2 holds no
		// tiles.
		offline.setManualDirectory(empty.getPath());
		offline.setManualDirectory(withTiles.getPath());
		assertTrue(offline.useManualDirectory());
		assertEquals(withTiles.getPath(), offline.getManualDirectory());
		assertEquals(Collections.singleton(withTiles.getPath()), offline.getRecentManualDirectories());
	}

	@Test
	public void contentLanguageFallsBackToGerman() {
		ApiSettings api = new ApiSettings();
		// Locale.setDefault changes the JVM-wide default and is not restored here. English maps to
		// "en", and French, which is not supported, falls back to "de".
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("en", api.getLanguage());
		Locale.setDefault(Locale.FRENCH);
		assertEquals("de", api.getLanguage());
	}

	@Test
	public void menuLayoutTypesFromIntegers() {
		assertEquals(MenuLayoutType.ICONGRID, MenuLayoutType.getMenuLayoutType());
		assertEquals(MenuLayoutType.ICONLISTADAC, MenuLayoutType.getSubmenuLayoutType());
	}

	@Test
	public void storedDataEncryption() throws Exception {
		CryptoUtils crypto = CryptoUtils.getInstance();
		// A string survives an encrypt/decrypt round trip, and an empty input decrypts to an empty
		// string instead of failing.
		assertEquals("Bergfreund", crypto.decryptString(crypto.encryptString("Bergfreund")));
		assertEquals("", crypto.decryptString(""));
		byte[] tile = { 1, 2, 3, 4, 5 };
		byte[] encrypted = crypto.encryptDataCRC(tile);
		assertArrayEquals(tile, crypto.decryptDataCRC(encrypted));
		// decryptDataCRC returns null for data written by encryptData, so the two formats cannot
		// be mixed.
		assertNull(crypto.decryptDataCRC(crypto.encryptData(tile)));
	}
}

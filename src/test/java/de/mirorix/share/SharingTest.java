/*
 * Tests sharing a POI or tour from its details screen, by mail, on Facebook and on Twitter, plus
 * PDF export and the feedback mail. The details screens load their data from the local server that
 * startServer runs for the whole class. The helper share drives the details menu into the chooser
 * dialog and waits until the chosen entry shows an effect. tapTwitterLink then plays the part of
 * the sign-in web page. Each test checks the intents, toasts, posts, tweets or download requests
 * that result, comparing them with the texts the server provides.
 */
package de.mirorix.share;

import static de.mirorix.saveoffline.OfflineSavingTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.Facebook;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.DetailsTabActivityTest;
import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/**
	 * Footer expected at the end of every shared mail text in these tests: a line naming the app,
	 * then the app's store page.
	 */
	private static final String STORE_LINK = "via Mirorix Touren App\nhttp://play.google.com/store/apps/details?id=de.mirorix.alpregio.ADACWandernTourscanner";

	@BeforeClass
	public static void startServer() {
		// Started once for the class because every test loads its POIs, tours, pages and PDFs from
		// this server; the tweet test calls start() again to read the tweets it recorded.
		StandInServer.start();
	}

	/** Chooses the entry of the sharing dialog that the details menu opens, until what it starts shows. */
	private static AlertDialog share(ScreenDriver details, int entry) throws InterruptedException {
		// Opens the options menu of the details screen and picks the share item, which shows the
		// chooser whose entries the index refers to: 0 mail, 1 Facebook, 2 Twitter, as the list
		// check in the first test shows.
		DetailsTabActivityTest.select(details, DetailsTabActivityTest.menu(details), R.id.details_menu_mit_freunden_teilen);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(entry);
		// Stops waiting on a toast, a started activity such as the mail intent, or a new dialog
		// other than a progress dialog, which only means work is still running. An old toast also
		// ends the wait, so tests reset toasts before sharing again.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(details.current()).peekNextStartedActivity() != null
				|| ShadowDialog.getLatestDialog() != dialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return dialog;
	}

	/** Taps the link of the sign-in page that the Twitter dialog shows, as its web view would. */
	private static void tapTwitterLink(String link) throws Exception {
		// The dialog's content view holds the web view as its first child; Robolectric's web view
		// does not render pages, so the test downloads the last loaded page itself.
		WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		// Finds the anchor whose text is exactly the given label, such as Abbrechen or
		// Autorisieren, and captures its href; a failed match prints the whole page.
		Matcher href = Pattern.compile("href=\"([^\"]*)\">" + link + "<").matcher(html);
		assertTrue(html, href.find());
		// HTML writes & as &amp; inside attributes, so the href is unescaped before it goes to
		// shouldOverrideUrlLoading, the hook a real web view calls when a link is followed.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, href.group(1).replace("&amp;", "&"));
	}

	@Test
	public void aPoiIsSharedByMail() throws Exception {
		ScreenDriver poi = DetailsTabActivityTest.open("2001", "poi");
		AlertDialog dialog = share(poi, 0);
		assertEquals("POI weiterempfehlen ...", shadowOf(dialog).getTitle().toString());
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			entries.add(dialog.getListView().getAdapter().getItem(i).toString());
		}
		assertEquals(List.of("per E-Mail", "über Facebook", "über Twitter"), entries);
		// The mail entry starts the send intent directly: the subject quotes the title in German
		// quotes, and the text is title, description, web link and store footer separated by blank
		// lines.
		Intent mail = shadowOf(poi.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Mirorix Touren \u201eZugspitze\u201c", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Zugspitze\n\nMit 2962 m der höchste Berg Deutschlands, an der Grenze zwischen Bayern und Tirol.\n\n"
				+ "http://localhost:8089/web/poi/2001\n\n" + STORE_LINK, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aPoiIsPostedOnFacebookOnceTheUserSignsIn() throws Exception {
		ScreenDriver poi = DetailsTabActivityTest.open("2001", "poi");
		share(poi, 1);
		// Cancelling the Facebook sign-in dialog must end in a toast and no post.
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Action Canceled", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Facebook.posts().size());

		// Cleared so the next share call does not stop waiting at once on the old Action Canceled
		// toast.
		ShadowToast.reset();
		share(poi, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !Facebook.posts().isEmpty());
		// Confirming the dialog leads to exactly one post with name, trimmed description and web
		// link; its description is the longer text, not the one used in the mail.
		assertEquals(1, Facebook.posts().size());
		Bundle post = Facebook.posts().get(0);
		assertEquals("Zugspitze", post.getString("name"));
		assertEquals("Die Zugspitze im Wettersteingebirge ist mit Zahnradbahn und zwei Seilbahnen erschlossen. "
				+ "Vom Gipfel reicht der Blick über mehr als 400 Gipfel in vier Ländern.", post.getString("description").trim());
		assertEquals("http://localhost:8089/web/poi/2001", post.getString("link"));
	}

	@Test
	public void aPoiIsTweetedOnceTheUserAuthorizesTheApp() throws Exception {
		ScreenDriver poi = DetailsTabActivityTest.open("2001", "poi");
		share(poi, 2);
		tapTwitterLink("Abbrechen");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Declining on the sign-in page yields no access token, which the app reports with this
		// toast.
		assertEquals(poi.current().getString(R.string.Zugriffstoken_nicht_erhalten), ShadowToast.getTextOfLatestToast());

		// Cleared again so the wait in share and the wait below cannot match the failure toast.
		ShadowToast.reset();
		share(poi, 2);
		tapTwitterLink("Autorisieren");
		String shared = poi.current().getString(R.string.Inhalt_geteilt_Twitter);
		waitFor(() -> shared.equals(ShadowToast.getTextOfLatestToast()));
		// The tweet holds the title and the web link separated by a space.
		assertEquals(List.of("Zugspitze http://localhost:8089/web/poi/2001"), StandInServer.start().tweets());
	}

	@Test
	public void aTourGoesByMailAsGpxFileWhenTheStorageIsThere() throws Exception {
		ScreenDriver tour = DetailsTabActivityTest.open("1001", "tour");
		Menu menu = DetailsTabActivityTest.menu(tour);
		ShadowEnvironment.setExternalStorageState("removed");
		// With storage removed, the menu handler returns false and starts nothing, as the GPX file
		// needs external storage.
		assertFalse(tour.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.details_menu_per_email_verschicken)));
		assertNull(shadowOf(tour.current()).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState("mounted");
		Intent mail = DetailsTabActivityTest.select(tour, menu, R.id.details_menu_per_email_verschicken);
		// The mail intent may come only after later work, so the loop idles the main looper and
		// polls for up to 500 × 10 ms, about 5 seconds; on timeout mail stays null and the next
		// line fails.
		for (int i = 0; i < 500 && mail == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			mail = shadowOf(tour.current()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("GPX-Track für die Tour \u201eZugspitze über das Reintal\u201c", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:8089/web/tour/1001\n\n" + STORE_LINK));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		// The single attachment is a file URI, read back to check that it holds track points and
		// the tour title.
		String gpx = new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath()), "UTF-8");
		assertTrue(gpx, gpx.contains("<trkpt") && gpx.contains("Zugspitze über das Reintal"));
	}

	@Test
	public void pdfExportDownloadsThePdfOfTheChosenLayoutAfterTheTerms() throws Exception {
		ScreenDriver tour = DetailsTabActivityTest.open("1001", "tour");
		// The export item starts a separate PDF screen, which asks for the terms before offering
		// layouts.
		Intent export = DetailsTabActivityTest.select(tour, DetailsTabActivityTest.menu(tour), R.id.details_menu_export);
		ScreenDriver pdf = new ScreenDriver(export);
		assertTrue(pdf.texts().contains("Bitte akzeptieren Sie die Nutzungsbedingungen."));
		pdf.tap("Akzeptieren");
		// Choosing the tour map layout queues one download, shows a toast and closes the screen.
		pdf.tap("Tourenkarte");
		assertEquals(pdf.current().getString(R.string.Das_PDF_wird_heruntergeladen_), ShadowToast.getTextOfLatestToast());
		assertTrue(pdf.current().isFinishing());

		ShadowDownloadManager downloads = shadowOf((DownloadManager) pdf.current().getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		// a tour of 16.5 km does not fit a map of 1:10.000: the next scale
		assertEquals("http://localhost:8089/pdf/generatePdf?requestType=result&scale=25000&ids=1001&layout=tourmap&maptype=summer"
				+ "&workplace=api-dev-oa&blocks=facts,map,profile&language=en&fallback=true", request.getUri().toString());
		// The file name joins the title's words with hyphens, then layout and language: Zugspitze
		// über das Reintal, tourmap, en.
		assertTrue(request.getDestination().toString().endsWith("/Download/Zugspitze-über-das-Reintal-tourmap-en.pdf"));
		// The queued URL is requested for real to confirm that the server answers it with a PDF.
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertEquals("application/pdf", connection.getContentType());
	}

	@Test
	public void feedbackWritesAMailWithTheDeviceToTheRecipient() throws Exception {
		ScreenDriver main = new ScreenDriver(MainActivity.class);
		main.tap("Feedback");
		Intent mail = main.external();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The rfc822 type limits the intent to mail apps.
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "feedback@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback für Mirorix Touren", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text starts with two empty lines, then the device details headed by the app name and
		// version.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n\nGeräteinformationen:\nMirorix Touren 1.0 ("));
	}
}

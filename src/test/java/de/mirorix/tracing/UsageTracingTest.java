package de.mirorix.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.util.HashSet;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.DetailsTabActivityTest;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.Setting;
import standin.StandInServer;

/** Usage tracing: the details and list teasers seen are counted and sent in batches. */
@RunWith(RobolectricTestRunner.class)
public class UsageTracingTest {

	private static StandInServer sServer;

	@BeforeClass
	public static void startServer() {
		sServer = StandInServer.start();
	}

	@Before
	public void forgetWhatWasCounted() {
		// Removes the ids of every aspect, so that ids counted by an earlier test cannot enter the
		// lists checked here.
		for (UsageTracing.Aspect aspect : UsageTracing.Aspect.values()) {
			Setting.app().removeDetailsFromAspect(aspect, Setting.app().getIdsForAspect(aspect));
		}
	}

	@Test
	public void everyFifthDetailsViewSendsTheBatch() throws Exception {
		// Calls from earlier tests are left out by comparing with this count.
		int calls = sServer.tracingCalls().size();
		for (String[] object : new String[][] { { "1001", "tour" }, { "2001", "poi" }, { "3001", "hut" }, { "4001", "offer" } }) {
			DetailsTabActivityTest.open(object[0], object[1]);
		}
		assertEquals("1001,2001,3001,4001", Setting.app().getIdsForAspect(UsageTracing.Aspect.DETAIL));
		assertEquals(calls, sServer.tracingCalls().size());

		// The fifth view sends the batch, but not at once, so the loop idles the main looper and
		// polls up to 300 times 10 ms, about 3 s.
		DetailsTabActivityTest.open("6001", "skiresort");
		for (int i = 0; i < 300 && sServer.tracingCalls().size() == calls; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<String> sent = sServer.tracingCalls().subList(calls, sServer.tracingCalls().size());
		// One request carries all five ids, in the order they were seen, joined by commas.
		assertEquals(List.of("aspectx=detail&proj=api-dev-oa&ids=1001,2001,3001,4001,6001"), sent);
		// The sent ids are cleared after the send, also not at once, so this polls again.
		for (int i = 0; i < 300 && Setting.app().getIdsForAspect(UsageTracing.Aspect.DETAIL).length() > 0; i++) {
			Thread.sleep(10);
		}
		assertEquals("", Setting.app().getIdsForAspect(UsageTracing.Aspect.DETAIL));
	}

	@Test
	public void theTeasersOfAListAreCountedOnceWhenTheyShow() throws Exception {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Touren");
		driver.tap("Alle Kategorien");
		driver.tap("Alle Regionen");
		List<String> teasers = List.of(Setting.app().getIdsForAspect(UsageTracing.Aspect.TEASER).split(","));
		// the rows on the screen, the first ranked first
		assertTrue(teasers.toString(), teasers.size() >= 3 && teasers.size() < 10 && teasers.get(0).equals("1001"));
		ListView list = (ListView) driver.current().findViewById(android.R.id.list);
		// Scrolling to the last row and back, settling each time, brings the last rows into view
		// and then the first rows again.
		list.setSelection(list.getCount() - 1);
		driver.settle();
		list.setSelection(0);
		driver.settle();
		List<String> seen = List.of(Setting.app().getIdsForAspect(UsageTracing.Aspect.TEASER).split(","));
		// the last rows came into view, and the first ones again, which are counted once
		assertTrue(seen.toString(), seen.containsAll(teasers) && seen.contains("1010") && seen.size() > teasers.size());
		// Equal sizes of the list and the set mean that no id appears twice.
		assertEquals(seen.size(), new HashSet<String>(seen).size());
	}
}

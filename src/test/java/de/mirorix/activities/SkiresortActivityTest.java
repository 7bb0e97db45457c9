/*
 * Covers the ski resort list opened from the Winter menu and its detail page. It also covers the
 * weather tab reached through a page's showweather link, and the WeatherDay and WeatherPeriod
 * wrappers of one parsed forecast day. Two view-tree walkers serve the weather test: find returns
 * the first shown view of a type, and texts gathers visible non-empty texts in tree order. The day
 * helper builds Weather.Day from JSON with Gson, so each getter of the wrappers is checked against
 * known input.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.bundles.WeatherDay;
import de.mirorix.bundles.WeatherPeriod;
import de.mirorix.objects.Weather;
import standin.StandInServer;

/** Ski resorts (menu://skiresorts) and the weather of the detail pages, day by day. */
@RunWith(RobolectricTestRunner.class)
public class SkiresortActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void theSkiresortsShowTheirSnowAndLiftsAndOpenTheirDetails() throws Exception {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Winter");
		assertTrue(driver.tap("Skigebiete"));
		assertEquals(SkiresortActivity.class, driver.current().getClass());
		assertEquals("Skigebiete", driver.current().getTitle());
		// Each resort row joins the name, the snow at mountain and valley, and the open and total
		// lift counts, with | separators.
		assertTrue(driver.describe(), driver.texts().contains("- Garmisch-Classic | Berg: 120 cm | Tal: 35 cm | Lifte (offen/ges.): 12/18"));

		assertTrue(driver.tap("Garmisch-Classic"));
		assertEquals(DetailsTabActivity.class, driver.current().getClass());
		assertEquals("Garmisch-Classic", driver.current().getTitle());
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Only shown views count, so a hidden view of the type is skipped while its children are
		// still searched; the search is depth first and the first match wins.
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void texts(View view, List<String> texts) {
		// Takes only visible text views with at least one character, in depth-first order; the
		// children of a hidden parent are still visited.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	@Test
	public void theWeatherLinkOfAPageShowsTheForecastDayByDay() throws Exception {
		ScreenDriver tour = DetailsTabActivityTest.open("1001", "tour");
		WebView page = find(tour.current().getWindow().getDecorView(), WebView.class);
		// The link is given to the page's WebViewClient the way a tap on it would arrive; the
		// details then switch to the Wetter tab.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "showweather://1001");
		tour.settle();
		assertEquals("Wetter", tour.current().getActionBar().getSelectedTab().getText());
		ViewPager pager = (ViewPager) tour.current().findViewById(R.id.weather_pager);
		// The pager holds three days. Its texts are joined with | and must contain one substring
		// covering the date, the place, the day values and the 06:00 period.
		assertEquals(3, pager.getAdapter().getCount());
		List<String> texts = new ArrayList<String>();
		texts(pager, texts);
		String day = String.join(" | ", texts);
		assertTrue(day, day.contains("14.12.2026 | Garmisch-Partenkirchen | 2 °C | -7 °C | Wind | SW | 11 km/h | Niederschlag | 0 mm"
				+ " | Schneefall | 0 cm | Schneefallgrenze | 1400 m | 06:00 | klar | -6 °C | 0 mm | 7.2 km/h"));
	}

	private static Weather.Day day(Calendar date, String windDirection) {
		// The date is formatted as midnight of the given day, and the values are fixed: 6.5
		// precipitation, 12 snowfall, a 700 snow line and one 12:00 period. The icon and the wind
		// direction are passed as raw strings.
		String json = "{\"date\":\"" + new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(date.getTime())
				+ "\",\"precipitation\":6.5,\"snowfall\":12,\"snowLine\":700,\"windDirection\":\"" + windDirection
				+ "\",\"windSpeed\":7,\"period\":[{\"time\":\"12:00\",\"icon\":\" Schnee\",\"temperature\":-1,\"precipitation\":3.5,\"windSpeed\":2}]}";
		return new Gson().fromJson(json, Weather.Day.class);
	}

	@Test
	public void aDayIsNamedAndItsWindAndIconsShownInGerman() {
		Calendar date = Calendar.getInstance();
		// A null location gives an empty string, and the direction " ne" is shown as NO with the
		// wind_no drawable.
		WeatherDay today = new WeatherDay(null, day(date, " ne"));
		assertEquals("Heute", today.getLabel());
		assertEquals("", today.getLocation());
		assertEquals("NO", today.getWindDirection());
		assertEquals(R.drawable.wind_no, today.getWindDirectionImageId());
		// Wind speed 7 in the JSON shows as 25 km/h and the period's 2 as 7.2 km/h; both fit a
		// factor of 3.6 (25.2 shown rounded, 7.2 with one decimal).
		assertEquals("25 km/h", today.getWindSpeed());
		assertEquals(List.of("6.5 mm", "12 cm", "700 m"), List.of(today.getPrecipitation(), today.getSnowfall(), today.getSnowLine()));
		WeatherPeriod noon = today.getPeriods().get(0);
		// The icon " Schnee", with its leading space, still selects weather_schnee.
		assertEquals(R.drawable.weather_schnee, noon.getForecastImageId());
		assertEquals("-1 °C | 3.5 mm | 7.2 km/h", noon.getWeatherValues());

		// The day after today is labelled Morgen and E becomes O; two days on, the label is the
		// long weekday name in the default locale, and variabel has no drawable, so its id is 0.
		date.add(Calendar.DAY_OF_YEAR, 1);
		WeatherDay tomorrow = new WeatherDay("Garmisch", day(date, "E"));
		assertEquals("Morgen", tomorrow.getLabel());
		assertEquals("O", tomorrow.getWindDirection());
		date.add(Calendar.DAY_OF_YEAR, 1);
		WeatherDay later = new WeatherDay("Garmisch", day(date, "variabel"));
		assertEquals(date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()), later.getLabel());
		assertEquals(0, later.getWindDirectionImageId());
	}
}

/*
 * Builds the ski-resort detail page from a tour-or-point record and its nested resort data.
 * assignData fills the static labels, the title, the transmission time and the preview image. It
 * then calls one helper per section (lifts, slopes, snow, infogram, family offers) before the free
 * texts, the contact block, the author and the media player. Lift and slope values are drawn as
 * percentage gauges and inserted as Base64 strings, while infogram rows and family offers are
 * built here as HTML fragments. Missing values fall back to a localized no-data text, and optional
 * blocks are parsed only when they have content.
 */
package de.mirorix.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Misc;
import de.mirorix.objects.Property;
import de.mirorix.objects.Skiresort;
import de.mirorix.utils.CryptoUtils;
import de.mirorix.utils.DateParser;
import de.mirorix.utils.Log;
import de.mirorix.views.PercentageView;

import java.util.ArrayList;

import net.sourceforge.jtpl.Template;

public class SkiresortTemplate extends DetailedTourOrPoiTemplate {

	/**
	 * Font size handed to every percentage gauge drawn for lifts and slopes.
	 */
	private static final int PERCENTAGE_VIEW_FONTSIZE = 20;
	/**
	 * Asset URLs for the filled and empty flake icons used in the rows built by getSnippet.
	 */
	private static final String flakeActivePath = "file:///android_asset/flocke_aktiv.png";
	private static final String flakeInactivePath = "file:///android_asset/flocke_inaktiv.png";
	/**
	 * Gauge size in pixels, read from dimension resources in the constructor and used for both the
	 * lift and the slope gauges.
	 */
	private int mPercentageViewHeight;
	private int mPercentageViewWidth;

	public SkiresortTemplate(Context context) {
		super(context);
		mPercentageViewHeight = context.getResources().getDimensionPixelSize(
				R.dimen.skiresort_percentageview_height);
		mPercentageViewWidth = context.getResources().getDimensionPixelSize(
				R.dimen.skiresort_percentageview_width);
	}

	/**
	 * Draws a view into a new ARGB_8888 bitmap the size of its current bounds, re-applying those
	 * bounds first so the draw uses them; a view with zero width or height makes createBitmap
	 * throw.
	 */
	public static Bitmap getViewBitmap(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		v.draw(c);
		return b;
	}

	protected String getTemplateFilename() {
		return "skiresortTemplate.html";
	}

	@Override
	protected void assignData(Template template,
			DetailedTourOrPoi currentObjectData) {
		// Labels go in first so they are set before any section block below is parsed.
		assignStaticStrings(template);

		assignTitleWithAltitude(currentObjectData, template);

		Skiresort skiresort = currentObjectData.getSkiresort();
		
		String timestampString = null;
		// Stays null without resort data or a transmission time, and an empty readable date is
		// treated the same way, so both cases show the Keine_Angabe text.
		if (skiresort != null && skiresort.getTransmissionTime() != null) {
			timestampString = DateParser.getReadableDateString(skiresort
					.getTransmissionTime());
		}
		if (timestampString == null || timestampString.equals("")) {
			timestampString = getString(R.string.Keine_Angabe);
		}
		template.assign("transmissionTime", timestampString);

		String imageId = currentObjectData.getImageid();
		String htmlId = null;
		// Without an image id the preview placeholder stays unassigned and imageId is set to
		// empty.
		if (imageId != null) {
			htmlId = addOriginSizeThumbImage(imageId);
			template.assign("skiresortPreviewImage", htmlId);
		} else {
			imageId = "";
		}
		template.assign("imageId", imageId);

		// Any exception from getting the crypto instance or from encrypting is only printed, and
		// imageTitle is then left unassigned.
		try {
			CryptoUtils crypto = CryptoUtils.getInstance();
			String tempTitle = currentObjectData.getTitle();
			String encryptedTitle = crypto.encryptString(tempTitle);
			template.assign("imageTitle", encryptedTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		assignLifts(currentObjectData, template);

		assignSlopes(currentObjectData, template);

		assignSnow(currentObjectData, template);

		assignInfogram(currentObjectData, template);

		assignWeatherBlock(currentObjectData, template);

		// Free texts are inserted as they are, without HTML encoding, and each block is parsed
		// only when its text is non-null.
		String longtext = currentObjectData.getLongText();
		if (longtext != null) {
			template.assign("longText", longtext);
			template.parse("longText");
		}

		// Ski and nordic texts both come from the resort's misc data, and either one may be absent
		// on its own.
		if (skiresort != null && skiresort.getMisc() != null) {
			String skitext = skiresort.getMisc().getSkiText();
			if (skitext != null) {
				template.assign("skiText", skitext);
				template.parse("skiText");
			}
			String nordictext = skiresort.getMisc().getNordicText();
			if (nordictext != null) {
				template.assign("nordicText", nordictext);
				template.parse("nordicText");
			}
		}

		assignFamilyClassification(currentObjectData, template);

		// begin contact
		boolean parsedContactBlock = false;
		// begin address
		String[] addresses = currentObjectData.getAddressStringArray();
		if (addresses != null) {
			Log.v(getClass(), "addresses not NULL");
		}

		if (addresses.length > 0) {
			Log.v(getClass(), "address 1 = " + addresses[0]);
		}

		// Expects at least four address entries: indexes 0 and 1 make the street line and 2 and 3
		// the town line, each joined by a space and HTML encoded.
		template.assign("street",
				TextUtils.htmlEncode(addresses[0] + " " + addresses[1]));

		template.assign("town",
				TextUtils.htmlEncode(addresses[2] + " " + addresses[3]));

		// The address sub-block is skipped only when all four entries are empty strings.
		if (addresses[0].equals("") && addresses[1].equals("")
				&& addresses[2].equals("") && addresses[3].equals("")) {
			// TODO leave out the whole block
		} else {
			template.parse("contact.address");
			// This flag, like the phone and mail flags below, makes the enclosing contact block
			// get parsed only after at least one of its sub-blocks.
			parsedContactBlock = true;
		}
		// end address
		// begin phone
		String[] phones = currentObjectData.getPhoneStringArray();

		// Expects at least three phone entries: index 0 is shown, index 1 is the link target and
		// index 2 is the fax.
		template.assign("phone", TextUtils.htmlEncode(phones[0]));

		template.assign("phoneLink", TextUtils.htmlEncode(phones[1]));

		// An empty fax yields an empty value; otherwise the encoded fax is prefixed with a line
		// break, so "<br />" is followed by the number.
		template.assign(
				"fax",
				(phones[2].equals("")) ? "" : "<br />"
						+ TextUtils.htmlEncode(phones[2]));

		// The phone sub-block appears when either the phone or the fax is non-empty; the link
		// entry is not checked.
		if (phones[0].equals("") && phones[2].equals("")) {
			// TODO leave out the whole block
		} else {
			template.parse("contact.phone");
			parsedContactBlock = true;
		}
		// end phone
		// begin mail and homepage

		String email = currentObjectData.getEmail();

		// A null email becomes empty so that it can be encoded and compared below.
		if (email == null) {
			email = "";
		}

		template.assign("email", TextUtils.htmlEncode(email));

		// TODO add LINK html-Tag

		String homepage = currentObjectData.getHomepageString();

		// TODO add LINK html-Tag

		template.assign("homepage", TextUtils.htmlEncode(homepage));

		// Both email and homepage must be empty for this sub-block to be skipped.
		if (email.equals("") && homepage.equals("")) {
			// TODO leave out the whole block
		} else {
			template.parse("contact.email");
			parsedContactBlock = true;
		}
		// end mail and homepage
		if (parsedContactBlock) {
			// end whole block
			template.parse("contact");
		}
		// end contact

		assignAuthorBlock(currentObjectData, template);

		assignPlaceForMediaPlayer(currentObjectData, template);
	}
	
	/**
	 * Assigns each localized label the page uses; most template keys repeat the resource names,
	 * but a few differ, such as Schneehöhe and Ski_Snowboard.
	 */
	private void assignStaticStrings(Template template)
	{
		template.assign("Lifte__offen_ges__", getString(R.string.Lifte__offen_ges__));

		template.assign("Pisten__offen_", getString(R.string.Pisten__offen_));

		template.assign("Schnee", getString(R.string.Schnee));

		template.assign("Berg", getString(R.string.Berg));

		template.assign("Tal", getString(R.string.Tal));

		template.assign("Schneehöhe", getString(R.string.Schneehoehe));

		template.assign("Neuschnee", getString(R.string.Neuschnee));

		template.assign("Wetter", getString(R.string.Wetter));

		template.assign("Heute", getString(R.string.Heute));

		template.assign("Morgen", getString(R.string.Morgen));

		template.assign("Schneezustand", getString(R.string.Schneezustand));

		template.assign("Letzter_Schneefall",
				getString(R.string.Letzter_Schneefall));

		template.assign("Infogramm", getString(R.string.Infogramm));

		template.assign("Beschreibung", getString(R.string.Beschreibung));

		template.assign("Ski_Snowboard",
				getString(R.string.Ski___Snowboard));

		template.assign("Nordic_Winterwandern",
				getString(R.string.Nordic___Winterwandern));

		template.assign("Familie_Kinder",
				getString(R.string.Familie___Kinder));

		template.assign("Kontakt", getString(R.string.Kontakt));
		
		template.assign("Stand", getString(R.string.Stand));
	}

	/**
	 * Chooses between a real gauge and a no-data gauge: the real one needs a nonzero lift total
	 * and either a nonzero open percentage or a resort that is not open. Example: 20 lifts with 5
	 * open and getOpenedLiftsPercentage returning 25 gives a gauge at 25 and the text "5/20". With
	 * 20 lifts at 0 percent in an open resort, the no-data gauge is drawn and liftsOpen stays
	 * empty.
	 */
	private void assignLifts(DetailedTourOrPoi currentObjectData,
			Template template) {
		String liftsOpenStrichString = "";
		int totalLifts = 0;
		int openedLifts = 0;
		int openedLiftsPercentage = 0;
		boolean isOpened = false;
		Skiresort skiresort = currentObjectData.getSkiresort();
		if (skiresort != null) {
			Skiresort.General general = skiresort.getGeneral();
			isOpened = skiresort.isOpened();
			if (general != null) {
				totalLifts = general.getLiftsTotal();
				openedLifts = general.getLiftsOpen();
			}
		}
		// The percentage comes from the resort itself, not from the open and total counts read
		// above.
		openedLiftsPercentage = skiresort != null ? skiresort.getOpenedLiftsPercentage() : 0;
		if (totalLifts != 0
				&& (totalLifts == 0 || openedLiftsPercentage != 0 || !isOpened)) {
			BitmapDrawable gaugeDrawable = null;
			template.assign(
					"BASE64StringLifts",
					PercentageView.getPercentageViewAsBase64(getContext(),
							mPercentageViewWidth, mPercentageViewHeight,
							PERCENTAGE_VIEW_FONTSIZE, openedLiftsPercentage,
							gaugeDrawable));
			// create string openedLifts + "/" + totalLifts
			liftsOpenStrichString = openedLifts + "/" + totalLifts;
		} else {
			// The no-data variant gets explicit open and closed gradients, a percentage of 0 and
			// the Keine_Angabe label.
			BitmapDrawable gaugeDrawableOpenGreen = PercentageView
					.getGradientDrawable(Color.rgb(142, 223, 105), Color.rgb(
							57, 133, 19));
			BitmapDrawable gaugeDrawableClosedOrange = PercentageView
					.getGradientDrawable(Color.rgb(243, 236, 199), Color.rgb(
							238, 223, 197));
			template.assign(
					"BASE64StringLifts",
					PercentageView.getPercentageViewAsBase64(getContext(),
							mPercentageViewWidth, mPercentageViewHeight,
							gaugeDrawableOpenGreen, gaugeDrawableClosedOrange,
							PERCENTAGE_VIEW_FONTSIZE, 0,
							getString(R.string.Keine_Angabe)));

		}
		// liftsOpen is empty whenever the no-data gauge was drawn.
		template.assign("liftsOpen", liftsOpenStrichString);
	}

	/**
	 * Makes the same choice as assignLifts but uses the total slope length instead of the lift
	 * count; the text shows the percentage, so 60 becomes "60 %", and it stays empty in the
	 * no-data case.
	 */
	private void assignSlopes(DetailedTourOrPoi currentObjectData,
			Template template) {
		String slopesOpenStrichString = "";
		int totalLength = 0;
		boolean isOpened = false;
		Skiresort skiresort = currentObjectData.getSkiresort();
		if (skiresort != null) {
			Skiresort.General general = skiresort.getGeneral();
			isOpened = skiresort.isOpened();
			if (general != null) {
				totalLength = general.getLengthTotal();
			}
		}
		int openedSlopesPercentage = skiresort != null ? skiresort.getOpenedSlopesPercentage() : 0;

		if (totalLength != 0
				&& (totalLength == 0 || openedSlopesPercentage != 0 || !isOpened)) {
			BitmapDrawable gaugeDrawable = null;

			template.assign(
					"BASE64StringSlopes",
					PercentageView.getPercentageViewAsBase64(getContext(),
							mPercentageViewWidth, mPercentageViewHeight,
							PERCENTAGE_VIEW_FONTSIZE, openedSlopesPercentage,
							gaugeDrawable));
			slopesOpenStrichString = openedSlopesPercentage + " %";

		} else {
			BitmapDrawable gaugeDrawableOpenGreen = PercentageView
					.getGradientDrawable(Color.rgb(142, 223, 105), Color.rgb(
							57, 133, 19));
			BitmapDrawable gaugeDrawableClosedOrange = PercentageView
					.getGradientDrawable(Color.rgb(243, 236, 199), Color.rgb(
							238, 223, 197));
			template.assign(
					"BASE64StringSlopes",
					PercentageView.getPercentageViewAsBase64(getContext(),
							mPercentageViewWidth, mPercentageViewHeight,
							gaugeDrawableOpenGreen, gaugeDrawableClosedOrange,
							PERCENTAGE_VIEW_FONTSIZE, 0,
							getString(R.string.Keine_Angabe)));

		}
		template.assign("slopesOpen", slopesOpenStrichString);
	}

	private void assignSnow(DetailedTourOrPoi currentObjectData,
			Template template) {
		// -1 is the marker tested below; it remains when there is no snow data.
		int snowHeightBottom = -1;
		int snowHeightTop = -1;
		int freshSnowBottom = -1;
		int freshSnowTop = -1;
		String snowCondition = null;
		String lastSnowFall = null;
		int totalSlopes = 0;
		int totalLifts = 0;
		Skiresort skiresort = currentObjectData.getSkiresort();
		if (skiresort != null) {
			Skiresort.Snow snow = skiresort.getSnow();
			if (snow != null) {
				snowHeightBottom = snow.getSnowfallTotalBase();
				snowHeightTop = snow.getSnowfallTotalTop();
				freshSnowBottom = snow.getSnowfallBase();
				freshSnowTop = snow.getSnowfallTop();
				snowCondition = snow.getSnowQualityTop();
				lastSnowFall = snow.getLastSnowfall();
			}
			Skiresort.General general = skiresort.getGeneral();
			if (general != null) {
				totalSlopes = general.getLengthTotal();
				totalLifts = general.getLiftsTotal();
			}
		}

		String tempString;
		// A snow value is shown in centimetres only if it is not -1 and the resort reports both a
		// lift total and a slope total. For example, a base of 40 with 12 lifts and a slope length
		// of 30 gives "40 cm", while 0 lifts gives the k_A_ text for every snow field.
		if (snowHeightBottom != -1 && totalLifts != 0 && totalSlopes != 0) {
			tempString = snowHeightBottom + " cm";
			template.assign("SnowBottom", tempString);
		} else {
			template.assign("SnowBottom", getString(R.string.k_A_));
		}

		if (snowHeightTop != -1 && totalLifts != 0 && totalSlopes != 0) {
			tempString = snowHeightTop + " cm";
			template.assign("SnowTop", tempString);
		} else {
			template.assign("SnowTop", getString(R.string.k_A_));
		}

		if (freshSnowBottom != -1 && totalLifts != 0 && totalSlopes != 0) {
			tempString = freshSnowBottom + " cm";
			template.assign("FreshSnowBottom", tempString);
		} else {
			template.assign("FreshSnowBottom", getString(R.string.k_A_));
		}

		if (freshSnowTop != -1 && totalLifts != 0 && totalSlopes != 0) {
			tempString = freshSnowTop + " cm";
			template.assign("FreshSnowTop", tempString);
		} else {
			template.assign("FreshSnowTop", getString(R.string.k_A_));
		}

		// The condition comes from the top-station quality only and is HTML encoded; null or empty
		// shows Keine_Angabe.
		if (snowCondition != null && !snowCondition.equals("")) {
			template.assign("SnowCondition", TextUtils.htmlEncode(snowCondition));
		} else {
			template.assign("SnowCondition", getString(R.string.Keine_Angabe));
		}

		// A null or empty readable date falls back to Keine_Angabe.
		String newDate = DateParser.getReadableDateString(lastSnowFall);
		if (newDate != null && !newDate.equals("")) {
			template.assign("LastSnowFall", newDate);
		} else {
			template.assign("LastSnowFall", getString(R.string.Keine_Angabe));
		}
	}

	/**
	 * Builds an HTML table with one row per recognised infogram tag, in list order, and parses the
	 * infogramm block only if at least one row was produced.
	 */
	private void assignInfogram(DetailedTourOrPoi currentObjectData,
			Template template) {
		Skiresort skiresort = currentObjectData.getSkiresort();
		if (skiresort != null && skiresort.getMisc() != null) {
			Misc.Infogramm igramm = skiresort.getMisc().getInfogramm();
			if (igramm != null) {
				ArrayList<Property> propertyList = igramm.getProperty();
				if (propertyList != null) {
					String infogramText = "";
					for (Property p : propertyList) {
						try {
							// Integer.decode also accepts hex and octal forms; text that is not a
							// number throws, and that property is skipped after its stack trace is
							// printed.
							int stars = Integer.decode(p.getText());
							String tag = p.getTag();
							// Unrecognised tags add nothing, so a list with only unknown tags
							// leaves the block out.
							if (tag.equals("ski")) {
								infogramText = infogramText
										.concat(getSnippet(stars, R.string.Ski_Board));
							} else if (tag.equals("snowpark")) {
								infogramText = infogramText
										.concat(getSnippet(stars, R.string.Snowparks));
							} else if (tag.equals("nordic")) {
								infogramText = infogramText
										.concat(getSnippet(stars, R.string.Nordic));
							} else if (tag.equals("hiking")) {
								infogramText = infogramText
										.concat(getSnippet(stars, R.string.Wanderwege));
							} else if (tag.equals("family")) {
								infogramText = infogramText
										.concat(getSnippet(stars, R.string.Familien));
							} else if (tag.equals("apresski")) {
								infogramText = infogramText
										.concat(getSnippet(stars, R.string.Apres_ski));
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (!infogramText.equals("")) {
						infogramText = "<table>".concat(infogramText).concat(
								"</table>");

						template.assign("infogramm", infogramText);

						template.parse("infogramm");
					}
				}
			}
		}
	}

	/**
	 * Builds one table row: a label cell holding the string's text and a colon, then exactly five
	 * flake cells, the first stars of them active. Example: stars 3 gives three active and two
	 * inactive flakes; 0 or less gives five inactive and 7 gives five active.
	 */
	private String getSnippet(int stars, int stringID) {
		String htmlSnippet = "<tr><th style=\"padding: 0px 15px 0px 0px; vertical-align: middle; font-size: 14px;\">"
				.concat(getString(stringID))
				.concat(":</th>");
		for (int i = 1; i <= 5; i++) {
			htmlSnippet = htmlSnippet
					.concat("<th style=\"padding:0px;\"><img width=\"15px\" height=\"15px\" src=\"");
			if (i <= stars) {
				htmlSnippet = htmlSnippet.concat(flakeActivePath);
			} else {
				htmlSnippet = htmlSnippet.concat(flakeInactivePath);
			}
			htmlSnippet = htmlSnippet
					.concat("\" alt=\"\" style=\"vertical-align:middle;\"/></th>");
		}
		htmlSnippet = htmlSnippet.concat("</tr>");
		return htmlSnippet;
	}

	/**
	 * Lists the family offers whose property text is exactly "true" as dash-prefixed lines; other
	 * values and unknown tags are skipped, and the block is parsed only when at least one line
	 * results.
	 */
	private void assignFamilyClassification(
			DetailedTourOrPoi currentObjectData, Template template) {
		Skiresort skiresort = currentObjectData.getSkiresort();
		if (skiresort != null && skiresort.getMisc() != null) {
			Misc.FamilyClassification fClassification = skiresort.getMisc()
					.getFamilyClassification();
			if (fClassification != null) {
				ArrayList<Property> propertiesList = fClassification
						.getProperty();
				String itemlist = "";
				if (propertiesList != null) {
					for (Property p : propertiesList) {
						if (p.getText().equals("true")) {
							String tag = p.getTag();
							if (tag.equals("childLearningArea")) {
								itemlist = appendItem(itemlist,
										R.string.Kinderuebungsgelaende);
							} else if (tag.equals("childLearningLift")) {
								itemlist = appendItem(itemlist,
										R.string.Kinderteppichlift);
							} else if (tag.equals("childRestaurant")) {
								itemlist = appendItem(itemlist,
										R.string.Kinderrestaurant);
							} else if (tag.equals("childsSkiSchool")) {
								itemlist = appendItem(itemlist,
										R.string.Kinderskischule);
							} else if (tag.equals("kindergarden")) {
								itemlist = appendItem(itemlist,
										R.string.Gaestekindergarten);
							} else if (tag.equals("skiKindergarden")) {
								itemlist = appendItem(itemlist,
										R.string.Skikindergarten);
							}
						}
					}
				}
				if (!itemlist.equals("")) {
					template.assign("familyClassification", itemlist);
					template.parse("familyClassification");
				}
			}
		}
	}

	/**
	 * Returns a new string with "- ", the resource text and a line break appended to source; an
	 * empty source gives "- " plus the text plus "<br />".
	 */
	private String appendItem(String source, int stringID) {
		return source.concat("- " + getString(stringID) + "<br />");
	}

}

/*
 * Fills the tour page in a fixed order: the title block, the quick facts, the text blocks, then
 * the blocks filled by inherited helpers (weather, conditions, options, author, media player
 * place). Each block is parsed only when its data is present. Sub-blocks of quickfacts are parsed
 * before quickfacts itself. All helpers only assign and parse on the one Template they are given.
 */
package de.mirorix.templates;

import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.utils.TimeFormat;
import de.mirorix.utils.UnitUtils;

import net.sourceforge.jtpl.Template;

/**
 * Fills tourTemplate.html for a tour: title with image and icons, the key figures (length,
 * duration, ascent and descent, highest and lowest point, difficulty), short text, description,
 * getting there, then the shared blocks (weather, conditions, options, author).
 */
public class TourTemplate extends DetailedTourOrPoiTemplate {

	public TourTemplate(Context context) {
		super(context);
	}

	@Override
	protected String getTemplateFilename() {
		return "tourTemplate.html";
	}

	@Override
	protected void assignData(Template template, DetailedTourOrPoi data) {
		assignTitle(data, template);
		assignQuickfacts(data, template);
		assignDescriptionBlock(data, template);
		assignWeatherBlock(data, template);
		assignConditions(data, template);
		assignOptionsBlock(data, template);
		assignAuthorBlock(data, template);
		assignPlaceForMediaPlayer(data, template);
	}

	/**
	 * Title and altitude come from the inherited helper. Preview image, category icon with its
	 * color and favicon are each assigned only when their id or name is non-null. The title block
	 * is then parsed once.
	 */
	private void assignTitle(DetailedTourOrPoi data, Template template) {
		assignTitleWithAltitude(data, template);

		if (data.getImageid() != null) {
			template.assign("tourPreviewImage", addThumbImage(data.getImageid()));
		}

		template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
		template.assign("distance", data.getDistanceString());

		if (data.getIconName() != null) {
			template.assign("imageCategoryId", addCategoryIcon(data));
			template.assign("imageCategoryColor", getCustomerColor());
		}

		if (data.getFavicon() != null) {
			template.assign("imageFaviconId", addFavicon(data));
		}

		template.parse("title");
	}

	private void assignQuickfacts(DetailedTourOrPoi data, Template template) {
		// Any parsed sub-block sets this flag, so the outer quickfacts block is parsed only when
		// it has content.
		boolean parseQuickfacts = false;

		UnitUtils.IValueWithUnit length = UnitUtils.getLengthValue(data.getLength());
		if (length.hasValue()) {
			template.assign("Strecke", getString(R.string.Strecke));
			template.assign("length", length.getValueWithUnit());
			template.parse("quickfacts.length");
			parseQuickfacts = true;
		}

		if (data.getTime() > 0) {
			template.assign("Dauer", getString(R.string.Dauer));
			template.assign("time", TimeFormat.format(TimeFormat.Format.HH_HOURS_MM_MINUTES, data.getTime()));
			template.parse("quickfacts.time");
			parseQuickfacts = true;
		}

		if (data.getAscent() != 0 || data.getDescent() != 0) {
			template.assign("Aufstieg", getString(R.string.Aufstieg));
			template.assign("ascent", data.getAscent() + " m");
			template.assign("Abstieg", getString(R.string.Abstieg));
			template.assign("descent", data.getDescent() + " m");
			template.parse("quickfacts.elevation");
			parseQuickfacts = true;
		}

		// Requires a positive maximum; the minimum is shown with it even when it is 0. The int
		// cast truncates, so 1234.8 becomes "1234 m".
		if (data.getMaxAltitude() > 0) {
			template.assign("Max_Hoehe", getString(R.string.Max_Hoehe));
			template.assign("maxAltitude", (int) data.getMaxAltitude() + " m");
			template.assign("Min_Hoehe", getString(R.string.Min_Hoehe));
			template.assign("minAltitude", (int) data.getMinAltitude() + " m");
			template.parse("quickfacts.altitude");
			parseQuickfacts = true;
		}

		// The returned string is used without a null check; an empty string skips the difficulty
		// block.
		String difficulty = data.getReadableDifficulty();
		if (difficulty.length() > 0) {
			template.assign("Schwierigkeit", getString(R.string.Schwierigkeit));
			template.assign("difficulty", difficulty);
			template.parse("quickfacts.difficulty");
			parseQuickfacts = true;
		}

		if (parseQuickfacts) {
			template.parse("quickfacts");
		}

		// The short text is parsed outside quickfacts, whether or not the flag was set.
		if (data.getShortText() != null) {
			template.assign("shorttext", data.getShortText());
			template.parse("shorttext");
		}
	}

	private void assignDescriptionBlock(DetailedTourOrPoi data, Template template) {
		String description = data.getLongText();
		// A null or empty long text falls back to the short text. With no long text and a short
		// text of "X", "X" appears both as shorttext and as description.
		if (description == null || description.length() == 0) {
			description = data.getShortText();
		}
		if (description != null) {
			template.assign("Beschreibung", getString(R.string.Beschreibung));
			template.assign("description", description);
			template.parse("description");
		}

		// Getting there, parking and public transit are each parsed when non-null, even if empty,
		// and are passed to the template unchanged.
		if (data.getGettingThere() != null) {
			template.assign("Anfahrt", getString(R.string.Anfahrt));
			template.assign("gettingThere", data.getGettingThere());
			template.parse("gettingThere");
		}

		if (data.getParking() != null) {
			template.assign("Parken", getString(R.string.Parken));
			template.assign("parking", data.getParking());
			template.parse("parking");
		}

		if (data.getPublicTransit() != null) {
			template.assign("Oeffentliche_Verkehrsmittel", getString(R.string.Oeffentliche_Verkehrsmittel));
			template.assign("publicTransit", data.getPublicTransit());
			template.parse("publicTransit");
		}
	}
}

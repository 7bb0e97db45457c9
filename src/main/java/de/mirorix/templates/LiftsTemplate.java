/*
 * Builds the lifts tab by assigning values into jtpl blocks and parsing them, inner blocks first.
 * When the resort or its general data is missing, only the noData block is parsed and the method
 * returns early. Otherwise report.lifts and report.slopes are each parsed only when their total is
 * positive. The report block is parsed last, so it holds whichever sub-blocks were filled. Both
 * bar images share one size, read from dimension resources in the constructor.
 */
package de.mirorix.templates;

import android.content.Context;
import android.text.TextUtils;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Skiresort;
import de.mirorix.utils.DateParser;
import de.mirorix.views.PercentageView;

import net.sourceforge.jtpl.Template;

/**
 * Fills liftsTemplate.html, the lifts tab of a ski resort: whether the resort is open, the time
 * of the report, the open lifts of all lifts and the open share of the slopes, each with a bar
 * (PercentageView as PNG in base64).
 */
public class LiftsTemplate extends TemplateBase<DetailedTourOrPoi> {

	/**
	 * Font size passed to every bar rendering.
	 */
	private static final int PERCENTAGE_VIEW_FONTSIZE = 20;
	private final int mPercentageViewWidth;
	private final int mPercentageViewHeight;

	public LiftsTemplate(Context context) {
		super(context);
		// Pixel sizes are read once here and used for both the lifts bar and the slopes bar.
		mPercentageViewWidth = context.getResources().getDimensionPixelSize(R.dimen.skiresort_percentageview_width);
		mPercentageViewHeight = context.getResources().getDimensionPixelSize(R.dimen.skiresort_percentageview_height);
	}

	@Override
	protected String getTemplateFilename() {
		return "liftsTemplate.html";
	}

	@Override
	protected void assignData(Template template, DetailedTourOrPoi data) {
		// A null title gives an empty string instead of being encoded.
		template.assign("title", data.getTitle() != null ? TextUtils.htmlEncode(data.getTitle()) : "");

		Skiresort skiresort = data.getSkiresort();
		// general is null when there is no resort or the resort has no general data, so the check
		// below also guards every later use of skiresort.
		Skiresort.General general = skiresort != null ? skiresort.getGeneral() : null;
		if (general == null) {
			template.assign("Keine_Angabe", getString(R.string.Keine_Angabe));
			template.parse("noData");
			return;
		}

		String transmissionTime = DateParser.getReadableDateString(skiresort.getTransmissionTime());
		template.assign("Stand", getString(R.string.Stand));
		// When DateParser returns null, the "no data" string is shown in place of the time.
		template.assign("transmissionTime", transmissionTime != null ? transmissionTime : getString(R.string.Keine_Angabe));
		template.assign("openState", getString(skiresort.isOpened() ? R.string.Skigebiet_geoeffnet : R.string.Skigebiet_geschlossen));

		// A zero lift total skips the whole block, so a line such as "0/0" never appears.
		if (general.getLiftsTotal() > 0) {
			template.assign("Lifte__offen_ges__", getString(R.string.Lifte__offen_ges__));
			// For example, 12 open lifts of 30 gives "12/30".
			template.assign("liftsOpen", general.getLiftsOpen() + "/" + general.getLiftsTotal());
			template.assign("BASE64StringLifts", PercentageView.getPercentageViewAsBase64(getContext(), mPercentageViewWidth,
					mPercentageViewHeight, PERCENTAGE_VIEW_FONTSIZE, skiresort.getOpenedLiftsPercentage(), null));
			template.parse("report.lifts");
		}

		if (general.getLengthTotal() > 0) {
			template.assign("Pisten__offen_", getString(R.string.Pisten__offen_));
			// The share comes from the resort and the length from general; for example, 45 and 60
			// give "45 % / 60 km".
			template.assign("slopesOpen", skiresort.getOpenedSlopesPercentage() + " % / " + general.getLengthTotal() + " km");
			template.assign("BASE64StringSlopes", PercentageView.getPercentageViewAsBase64(getContext(), mPercentageViewWidth,
					mPercentageViewHeight, PERCENTAGE_VIEW_FONTSIZE, skiresort.getOpenedSlopesPercentage(), null));
			template.parse("report.slopes");
		}

		// This block is parsed after its sub-blocks so they appear inside it, and it is parsed
		// even when both were skipped.
		template.parse("report");
	}
}

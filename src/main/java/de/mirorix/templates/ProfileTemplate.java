/*
 * Fills the elevation-profile HTML template for a tour or point, but only when it has a title. The
 * distance block and the profile block are always parsed in that case; length, duration and
 * ascent/descent blocks get their labels and values and are parsed only when their data is
 * present. The profile image is queued in the image list inherited from the base class, which
 * loads it into the page after the page has finished.
 */
package de.mirorix.templates;

import android.content.Context;
import android.text.TextUtils;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.utils.TimeFormat;
import de.mirorix.utils.UnitUtils;

import net.sourceforge.jtpl.Template;

public class ProfileTemplate extends TemplateBaseWithImages<DetailedTourOrPoi> {

	public ProfileTemplate(Context context) {
		super(context);
	}

	protected String getTemplateFilename() {
		return "elevationProfileTemplate.html";
	}

	protected void assignData(Template template,
			DetailedTourOrPoi currentObjectData) {
		String title;
		String distance;
		String imageId = null;
		String htmlId = null;
		UnitUtils.IValueWithUnit length;
		title = currentObjectData.getTitle();
		// Without a title nothing is assigned or parsed, so the page gets no blocks at all.
		if (title != null) {
			template.assign("title", TextUtils.htmlEncode(title));
			distance = currentObjectData.getDistanceString();

			template.assign("Entfernung_von_hier",
					getString(R.string.Entfernung_von_hier));

			template.assign("distance", distance);

			template.parse("block1");

			// begin first div
			length = UnitUtils.getLengthValue(currentObjectData.getLength());
			// Block2 needs a length that converts to a value, and block3 below needs a time
			// greater than zero.
			if (length.hasValue()) {
				template.assign("Strecke", getString(R.string.Strecke));

				template.assign("length", length.getValueWithUnit());

				template.parse("block2");
			}
			// end first div

			if (currentObjectData.getTime() > 0) {
				// begin second div
				String time = TimeFormat.format(
						TimeFormat.Format.HH_HOURS_MM_MINUTES, currentObjectData.getTime());

				template.assign("Dauer", getString(R.string.Dauer));

				template.assign("time", time);

				template.parse("block3");
			} // end second div

			int ascentInt = currentObjectData.getAscent();
			int descentInt = currentObjectData.getDescent();

			String ascent = Integer.toString(ascentInt) + " m";
			String descent = Integer.toString(descentInt) + " m";

			// The block is hidden only when both are zero; ascent 350 with descent 0 still shows
			// "350 m" and "0 m".
			if (ascentInt == 0 && descentInt == 0) {
				ascent = descent = null;
			}

			if (ascent != null && descent != null) {
				// begin third div
				template.assign("Aufstieg", getString(R.string.Aufstieg));

				template.assign("ascent", ascent);

				template.assign("Abstieg", getString(R.string.Abstieg));

				template.assign("descent", descent);

				template.parse("block4");
			} // end third div

			ElevationProfile elevationProfile = currentObjectData
					.getElevationProfile();

			if (elevationProfile != null) {
				imageId = elevationProfile.getId();
			}

			// With no profile or no id, imageElevationProfile stays unassigned and imageId becomes
			// empty, but block5 is still parsed with its Profil label.
			if (imageId != null) {
				htmlId = addElevationProfileImage(imageId);
				template.assign("imageElevationProfile", htmlId);
			} else {

				imageId = "";
			}

			template.assign("Profil",
					getString(R.string.Profil));
			template.assign("imageId", imageId);
			template.parse("block5");

		}
	}
}

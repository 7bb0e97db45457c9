/*
 * Fills the title, the distance and the optional fact blocks (length, duration, elevation), each
 * parsed only when it has a value, then hands the routing container to assignRoute. assignRoute
 * parses one route.point for each item of getOepnvItems. Address points get consecutive letters
 * and the "point" class. Public transport legs get no letter and the "transit" class. The
 * enclosing route block is parsed after all points. Every text goes through the local null-safe
 * htmlEncode.
 */
package de.mirorix.templates;

import android.content.Context;
import android.text.TextUtils;

import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.utils.TimeFormat;
import de.mirorix.utils.UnitUtils;

import net.sourceforge.jtpl.Template;

import java.util.Vector;

/**
 * Fills oepnvTemplate.html for a tour of the tour planner: title, length, duration, ascent and
 * descent, and the route's points lettered A, B, ... in their order, with the public transport
 * connections between them; a round tour ends at its first point again.
 */
public class OepnvTemplate extends TemplateBase<DetailedTourOrPoi> {

	/** the letter of the first point */
	private static final char START_LETTER = 'A';

	public OepnvTemplate(Context context) {
		super(context);
	}

	@Override
	protected String getTemplateFilename() {
		return "oepnvTemplate.html";
	}

	@Override
	protected void assignData(Template template, DetailedTourOrPoi data) {
		// A null title becomes an empty string through the local htmlEncode.
		template.assign("title", htmlEncode(data.getTitle()));
		template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
		template.assign("distance", data.getDistanceString());

		// The length block is parsed only when UnitUtils reports a value for the raw length.
		UnitUtils.IValueWithUnit length = UnitUtils.getLengthValue(data.getLength());
		if (length.hasValue()) {
			template.assign("Strecke", getString(R.string.Strecke));
			template.assign("length", length.getValueWithUnit());
			template.parse("length");
		}

		// A duration of zero or less leaves out the duration block.
		if (data.getTime() > 0) {
			template.assign("Dauer", getString(R.string.Dauer));
			template.assign("time", TimeFormat.format(TimeFormat.Format.HH_HOURS_MM_MINUTES, data.getTime()));
			template.parse("time");
		}

		// Both values are shown when either is nonzero; ascent 0 with descent 350 shows "0 m" and
		// "350 m".
		if (data.getAscent() != 0 || data.getDescent() != 0) {
			template.assign("Aufstieg", getString(R.string.Aufstieg));
			template.assign("ascent", data.getAscent() + " m");
			template.assign("Abstieg", getString(R.string.Abstieg));
			template.assign("descent", data.getDescent() + " m");
			template.parse("elevation");
		}

		assignRoute(data.getRoutingContainer(), template);
	}

	private void assignRoute(RoutingContainer routingContainer, Template template) {
		// Emptiness is checked with getItemsSize, while the loop below walks getOepnvItems.
		if (routingContainer == null || routingContainer.getItemsSize() == 0) {
			return;
		}
		// The letter advances only for address points, never for transit legs.
		char letter = START_LETTER;
		Vector<RoutingAddress> items = routingContainer.getOepnvItems();
		for (RoutingAddress item : items) {
			if (item.isOepnvRouting()) {
				template.assign("letter", "");
				template.assign("pointClass", "transit");
				template.assign("address", htmlEncode(getString(R.string.Oeffentliche_Verkehrsmittel)));
			} else {
				// Post-increment assigns the current letter and then advances it; the items point,
				// transit, point get A, no letter, B, and letter is left at C.
				template.assign("letter", Character.toString(letter++));
				template.assign("pointClass", "point");
				template.assign("address", htmlEncode(DnDListAdapter.convertAddressToString(item)));
			}
			template.parse("route.point");
		}
		// A round tour repeats item 0 with the next free letter, which is C in the example above.
		if (routingContainer.isRoundTour()) {
			template.assign("letter", Character.toString(letter));
			template.assign("pointClass", "point");
			template.assign("address", htmlEncode(DnDListAdapter.convertAddressToString(routingContainer.getItem(0))));
			template.parse("route.point");
		}
		template.assign("Routenverlauf", getString(R.string.Routenverlauf));
		// Parsed after all route.point blocks so they are nested inside it.
		template.parse("route");
	}

	/**
	 * Returns an empty string for null instead of passing null to TextUtils.htmlEncode.
	 */
	private static String htmlEncode(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}
}

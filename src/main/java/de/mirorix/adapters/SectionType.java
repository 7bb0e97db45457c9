/*
 * Names each list section by a string resource and decides through contains which TourOrPoi items
 * belong to it. Most sections match on the item's type string, and POIS takes whatever the seven
 * general type sections reject. COLLECTED, NEARBY and REMAINING split items by their collected
 * flag and their distance from the current location.
 */
package de.mirorix.adapters;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.location.LocationUtils;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;

public enum SectionType {

	ROUTING_TOURS   (R.string.Geplante_Touren, DetailedTourOrPoiType.routingTour),
	GPX_TRACKS      (R.string.Aufgezeichnete_Touren, DetailedTourOrPoiType.gpxtrack),
	MY_PLANNED_TOURS(R.string.Geplante_Touren_in_Bearbeitung_, DetailedTourOrPoiType.routingTour),
	MY_TRACKS       (R.string.Aufgezeichnete_Touren_in_Bearbeitung_, DetailedTourOrPoiType.gpxtrack),
	MY_TOURS        (R.string.Eigene_Touren, DetailedTourOrPoiType.tour),
    MY_COMMENTS     (R.string.Eigene_Kommentare, DetailedTourOrPoiType.comment),
    MY_CONDITIONS     (R.string.Eigene_aktuelle_Bedingungen, DetailedTourOrPoiType.condition),
	TOURS           (R.string.Touren, DetailedTourOrPoiType.tour),
	POIS            (R.string.Interessante_Punkte, DetailedTourOrPoiType.poi),
	HUTS            (R.string.Huetten, DetailedTourOrPoiType.hut),
	OFFERS          (R.string.Angebote, DetailedTourOrPoiType.offer),
	SKIRESORTS      (R.string.Skigebiete, DetailedTourOrPoiType.skiresort),
	CONDITIONS      (R.string.Aktuelle_Bedingungen, DetailedTourOrPoiType.condition),
    COLLECTED       (R.string.Bisher_gesammelt),
    NEARBY          (R.string.In_der_Naehe),
    REMAINING       (R.string.Noch_uebrig);

    public static final String SECTION_TYPE = "section";
    
    private int					 mNameResId;
	private DetailedTourOrPoiType mRelatedType;

	/**
	 * Sections built with this constructor have no related type, and contains never reads it for
	 * them.
	 */
	private SectionType(int nameResId) {
		mNameResId = nameResId;
	}

	private SectionType(int nameResId, DetailedTourOrPoiType relatedType) {
		this(nameResId);
		mRelatedType = relatedType;
	}

	public int getNameResId() {
		return mNameResId;
	}

	public boolean contains(TourOrPoi object) {
	    // Header items are never part of any section, which keeps SectionList headers out of the
	    // lists.
	    if (object.getType().equals(SECTION_TYPE)) {
	        return false;
	    }
		switch (this) {
		case ROUTING_TOURS:
		case GPX_TRACKS:
		case MY_PLANNED_TOURS:
		case MY_TRACKS:
		case TOURS:
		case HUTS:
		case OFFERS:
		case SKIRESORTS:
		case CONDITIONS:
		case MY_CONDITIONS:
		case MY_TOURS:
		case MY_COMMENTS:
			// Matching is on the type string alone, so sections that share a related type match
			// the same items: an item that fits ROUTING_TOURS also fits MY_PLANNED_TOURS.
			return object.getType().equals(mRelatedType.name());
		case POIS:
			// Everything that belongs to none of the other
			// lists counts as a POI.
			return	!ROUTING_TOURS.contains(object) &&
					!GPX_TRACKS.contains(object) &&
					!TOURS.contains(object) &&
					!HUTS.contains(object) &&
					!OFFERS.contains(object) &&
					!SKIRESORTS.contains(object) &&
					!CONDITIONS.contains(object);
        case COLLECTED:
            return object.isCollected();
        // NEARBY excludes collected items and then compares the distance from LocationUtils
        // against 2000; REMAINING is built on both tests, so the three sections never overlap.
        case NEARBY:
            return !COLLECTED.contains(object) &&
                    LocationUtils.getDistanceFromCurrentLocation(object) < 2000.0f;
        case REMAINING:
            // only objects that are neither collected nor nearby
            return !COLLECTED.contains(object) && !NEARBY.contains(object);
		default:
			return false;
		}
	}
}

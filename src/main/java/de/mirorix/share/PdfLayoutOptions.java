package de.mirorix.share;

import de.mirorix.community.Property;

import java.util.Locale;

/**
 * The options of a PDF of a tour: its layout, the scale of its map and whether it shows the
 * tour's pictures. They give the codes of the PDF request (layout, scale, blocks).
 */
public class PdfLayoutOptions {

	/**
	 * The layouts of the PDF: its code and the blocks of content it shows.
	 */
	public enum LayoutType {
		/** all about the tour: facts, description, map and elevation profile */
		COMPLETE_TOUR("complete", "facts,description,map,profile"),
		/** the facts with the map of the tour on one page */
		TOUR_MAP("tourmap", "facts,map,profile"),
		/** the course of the tour on maps of several pages in the chosen scale */
		FULLSCREEN_MAP("fullscreenmap", "map"),
		/** facts, description and map to fold */
		FOLDED_MAP("foldedmap", "facts,description,map");

		private final String mCode;
		private final String mBlocks;

		private LayoutType(String code, String blocks) {
			mCode = code;
			mBlocks = blocks;
		}

		public String getCode() {
			return mCode;
		}

		public String getBlocks() {
			return mBlocks;
		}
	}

	/**
	 * The scales of the map in the PDF. A scale is allowed for tours up to its maximum length
	 * (metres), so that the course fits on few pages.
	 */
	public enum MapScale {
		/**
		 * Kept in order from most detailed to coarsest; getMinimumScale relies on it. For a 30000
		 * m tour, 1:10000 (up to 15000 m) is not allowed, and 1:25000 is the first allowed.
		 */
		SCALE_1_10000(10000, 15000),
		SCALE_1_25000(25000, 40000),
		SCALE_1_50000(50000, 80000),
		/**
		 * Integer.MAX_VALUE allows this scale for any length, so the choice is never empty.
		 */
		SCALE_1_100000(100000, Integer.MAX_VALUE);

		private final int mDenominator;
		private final int mMaximumTourLength;

		private MapScale(int denominator, int maximumTourLength) {
			mDenominator = denominator;
			mMaximumTourLength = maximumTourLength;
		}

		/**
		 * @return the id of the scale in the choice of getAllowedMapScales
		 */
		public int getId() {
			// The ordinal: reordering the constants makes an id handed out earlier name another
			// scale.
			return ordinal();
		}

		/**
		 * @return the code of the scale in the PDF request: its denominator, e.g. "25000"
		 */
		public String getCode() {
			return String.valueOf(mDenominator);
		}

		/**
		 * @return the scale as shown, e.g. "1:25.000"
		 */
		public String getFriendlyName() {
			// German grouping uses a dot: 25000 gives "1:25.000".
			return String.format(Locale.GERMAN, "1:%,d", mDenominator);
		}

		/**
		 * @param tourLength length of the tour in metres
		 */
		public boolean isAllowed(int tourLength) {
			return tourLength <= mMaximumTourLength;
		}

		/**
		 * @param tourLength length of the tour in metres
		 * @return the most detailed scale allowed for the tour
		 */
		public static MapScale getMinimumScale(int tourLength) {
			// The first allowed scale in declaration order is the most detailed.
			for (MapScale scale : values()) {
				if (scale.isAllowed(tourLength)) {
					return scale;
				}
			}
			return SCALE_1_100000;
		}

		/**
		 * @param tourLength length of the tour in metres
		 * @return the scales allowed for the tour as a choice: children with the scale's id and
		 *         name
		 */
		public static Property getAllowedMapScales(int tourLength) {
			Property result = new Property(0, "root");
			for (MapScale scale : values()) {
				if (scale.isAllowed(tourLength)) {
					result.addChild(new Property(scale.getId(), scale.getFriendlyName()));
				}
			}
			return result;
		}

		/**
		 * @return the scale of the id, SCALE_1_25000 for an unknown id
		 */
		public static MapScale getById(int id) {
			for (MapScale scale : values()) {
				if (scale.getId() == id) {
					return scale;
				}
			}
			// An unknown id falls back to 1:25000, not to the most detailed scale.
			return SCALE_1_25000;
		}
	}

	private static final String PICTURES_BLOCK = "images";

	private final LayoutType mLayoutType;
	/**
	 * Null until set; getMapScaleCode then picks the scale from the tour length.
	 */
	private MapScale mMapScale;
	private boolean mIncludePictures;

	public PdfLayoutOptions(LayoutType layoutType) {
		mLayoutType = layoutType;
	}

	public void setMapScale(MapScale mapScale) {
		mMapScale = mapScale;
	}

	public void includePictures(boolean includePictures) {
		mIncludePictures = includePictures;
	}

	public String getLayoutCode() {
		return mLayoutType.getCode();
	}

	/**
	 * @return the blocks of the layout, comma separated, with the pictures when they are wanted
	 */
	public String getBlocksCode() {
		// For example, TOUR_MAP with pictures gives "facts,map,profile,images".
		return mIncludePictures ? mLayoutType.getBlocks() + "," + PICTURES_BLOCK : mLayoutType.getBlocks();
	}

	/**
	 * @param tourLength length of the tour in metres
	 * @return the code of the chosen scale; the most detailed scale allowed for the tour when none
	 *         is chosen or the chosen one is not allowed for it
	 */
	public String getMapScaleCode(int tourLength) {
		// A chosen 1:10000 for a 20000 m tour is not allowed, so "25000" is returned.
		MapScale scale = (mMapScale != null && mMapScale.isAllowed(tourLength)) ? mMapScale
				: MapScale.getMinimumScale(tourLength);
		return scale.getCode();
	}
}

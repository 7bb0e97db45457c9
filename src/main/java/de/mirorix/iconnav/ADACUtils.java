package de.mirorix.iconnav;

import android.content.Context;

/**
 * Sizes of the ADAC style menus.
 */
public class ADACUtils {

	/**
	 * The ADAC grids have two columns.
	 */
	public static final int GRID_COLUMNS = 2;

	/**
	 * @return the height of a grid cell: half the screen width, so the cells are square
	 */
	public static int getGridItemSize(Context context) {
		// Integer division drops the odd pixel, e.g. 1081 px gives 540.
		return context.getResources().getDisplayMetrics().widthPixels / GRID_COLUMNS;
	}
}

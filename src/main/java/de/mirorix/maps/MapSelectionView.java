package de.mirorix.maps;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * The list of the layer selection dialog: the main map layers as groups, their additional layers
 * as children. Its adapter selects the layers on click and expands a group by its own arrow, so
 * the list shows no group indicator.
 */
public class MapSelectionView extends ExpandableListView {

	public MapSelectionView(Context context) {
		super(context);
		setGroupIndicator(null);
		// The adapter receives this list, so it can act on it, e.g. expand a group from its own
		// arrow.
		setAdapter(new MapSelectionListAdapter(context, this));
	}
}

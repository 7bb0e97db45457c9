/*
 * Handles taps on info windows of markers owned by a cluster engine. For such a marker it builds a
 * list of options: a default details action first, then any extra options from an optional
 * provider. It runs the only option directly, or shows a dialog so the user can pick one. The
 * default action looks up the marker's quad-tree node when it runs. If the node reports a single
 * clusterable, it opens a tracking screen for gpx tracks and a details screen for anything else.
 * Taps on markers the engine does not own go to the provider's callback instead.
 */
package de.mirorix.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.clustering.MapClusterEngine;
import de.mirorix.clustering.QuadTreeNode;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tracking.TrackingTabActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapClusterInfoWindowClickListener implements
		GoogleMap.OnInfoWindowClickListener {

	public static class InfoWindowOption {
		public final String mOptionTitle;
		public final Runnable mOptionAction;

		public InfoWindowOption(String optionTitle, Runnable optionAction) {
			mOptionTitle = optionTitle;
			mOptionAction = optionAction;
		}
	}

	public static interface ClusterInfoWindowOptionProvider {
		InfoWindowOption[] getAdditionalOptions(Marker marker);
		void onInfoWindowClickedCallback(Marker marker);
	}

	private MapClusterEngine mEngine;
	private Context mContext;
	private ClusterInfoWindowOptionProvider mOptionProvider;

	public MapClusterInfoWindowClickListener(Context context, MapClusterEngine engine, ClusterInfoWindowOptionProvider optionProvider) {
		mEngine = engine;
		mContext = context;
		mOptionProvider = optionProvider;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The provider is asked for extra options before handleClick runs. Its callback runs only
		// when handleClick returns false, which means the engine does not own the marker. With a
		// null provider, neither call happens.
		if (!handleClick(mContext, mEngine, marker,
				mOptionProvider != null ? mOptionProvider.getAdditionalOptions(marker) : null) && mOptionProvider != null) {
			mOptionProvider.onInfoWindowClickedCallback(marker);
		}
	}

	public static boolean handleClick(final Context context,
			final MapClusterEngine engine, final Marker marker,
			InfoWindowOption... additionalOptions) {
		boolean handledAction = false;
		// Markers the engine does not own are left untouched and reported as unhandled.
		if (engine.ownsMarker(marker)) {

			final List<InfoWindowOption> dialogOptions = new ArrayList<>();
			// The default option is always at index 0, so dialog rows map directly to list
			// indices.
			dialogOptions.add(getDefaultWindowOption(context, engine, marker));

			if (additionalOptions != null && additionalOptions.length > 0) {
				dialogOptions.addAll(Arrays.asList(additionalOptions));
			}

			// With no extra options (null or an empty array) the default action runs at once,
			// without a dialog. With two extra options, for example, the dialog shows three rows.
			if (dialogOptions.size() == 1) {
				dialogOptions.get(0).mOptionAction.run();
			} else {
				String[] options = new String[dialogOptions.size()];
				for (int i = 0; i < options.length; i++) {
					options[i] = dialogOptions.get(i).mOptionTitle;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the tapped row; it matches the index in dialogOptions because
						// the titles were copied in the same order.
						dialogOptions.get(which).mOptionAction.run();
					}
				});
				builder.show();

			}
			// The click is reported as handled even if a dialog is shown and the user dismisses it
			// without choosing.
			handledAction = true;
		}
		return handledAction;
	}

	public static InfoWindowOption getDefaultWindowOption(final Context context, final MapClusterEngine engine, final Marker marker) {
		String title = context.getString(R.string.Details_anzeigen);
		Runnable action = new Runnable() {
			@Override
			public void run() {
				// The node is looked up when the action runs, not when the option is built, so it
				// reflects the engine's state at tap time.
				QuadTreeNode node = engine.tryGetQuadTreeNodeByMarker(marker);
				if (node != null && node.hasSingleClusterable()) {
					TourOrPoi tourOrPoi = node.getFirstClusterable();

					if (tourOrPoi != null) {
						Intent intent = null;
						// Gpx tracks get only the header title; other types also pass id and type
						// to the details screen.
						if (tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)) {
							intent = new Intent(context, TrackingTabActivity.class);
							String headerText = tourOrPoi.getTitle();
							intent.putExtra("headerText", headerText);
						} else {
							String objectId = tourOrPoi.getId();
							String objectType = tourOrPoi.getType();
							String headerText = tourOrPoi.getTitle();
							
							intent = new Intent(context, DetailsTabActivity.class);
							intent.putExtra("headerText", headerText);
							intent.putExtra("objectId", objectId);
							intent.putExtra("objectType", objectType);
						}
						context.startActivity(intent);
					}
				}
			}
		};

		return new InfoWindowOption(title, action);
	}
}

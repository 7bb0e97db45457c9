/*
 * Lists ski resorts: LoadSkiresortsTask loads the ski resort category tree through OAApiV2, then
 * fetches the objects of each category through OAApiV1, merges them into one set and sorts them
 * with TourOrPoiAlphabetComparator. onPostExecute copies the result into mSkiresorts, which the
 * adapter draws from and the click handler indexes, so list positions and objects stay in step.
 * Any failed step makes the whole load return null, which shows an error dialog that closes the
 * screen. The load is cancelled when the user cancels its progress dialog or when the screen is
 * destroyed.
 */
package de.mirorix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.OAApiV2;
import de.mirorix.comparators.TourOrPoiAlphabetComparator;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The ski resorts (menu://skiresorts): all ski resorts of the ski resort categories by name, each
 * with its snow depth on the mountain and in the valley and its open lifts; a tap opens its
 * details.
 */
public class SkiresortActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Changed only in onPostExecute on the main thread; its indices are the list positions the
	 * adapter and onItemClick use.
	 */
	private final List<TourOrPoi> mSkiresorts = new ArrayList<TourOrPoi>();
	private final SkiresortAdapter mAdapter = new SkiresortAdapter();
	private LoadSkiresortsTask mLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skiresort_activity);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Skigebiete);
		}

		ListView listView = (ListView) findViewById(R.id.skiresort_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		mLoadTask = new LoadSkiresortsTask(this);
		mLoadTask.runOnThreadPool();
	}

	@Override
	protected void onDestroy() {
		if (mLoadTask != null) {
			mLoadTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as the index into mSkiresorts, the same list that getView
		// draws.
		DetailsTabActivity.showDetails(this, mSkiresorts.get(position));
	}

	/**
	 * Loads the ski resorts of all ski resort categories; null when the categories or the objects
	 * cannot be loaded.
	 */
	private class LoadSkiresortsTask extends LoadWithProgressTask<Void, Void, List<TourOrPoi>> {

		LoadSkiresortsTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onDialogCancelled() {
			// Cancelling the progress dialog stops the load and closes the screen, since it has
			// nothing to show without the data.
			cancel(false);
			finish();
		}

		@Override
		protected List<TourOrPoi> doInBackground(Void... params) {
			CategoryItem root = OAApiV2.instance(getActivity()).getCategoryTree(getActivity(), TreeType.SKIRESORT);
			if (root == null) {
				return null;
			}
			OAApiV1 api = OAApiV1.instance(getActivity());
			// A LinkedHashSet drops objects that several categories share, as TourOrPoi.equals
			// judges them, and keeps the first-seen order before sorting.
			Set<TourOrPoi> skiresorts = new LinkedHashSet<TourOrPoi>();
			// getIdOrChildIds is read as a comma separated list, and each id gets its own
			// requests.
			for (String categoryId : root.getIdOrChildIds().split(",")) {
				String[] requests = api.createObjectsRequestString(categoryId, TreeType.SKIRESORT, null, null);
				if (requests == null) {
					return null;
				}
				for (String ids : requests) {
					// Checked before each request, so a cancelled load makes no further web calls.
					if (isCancelled()) {
						return null;
					}
					Set<TourOrPoi> loaded = api.getFullDataGsonsFromWeb(ids);
					// One failed request discards everything loaded so far, so the list is either
					// complete or not shown.
					if (loaded == null) {
						return null;
					}
					skiresorts.addAll(loaded);
				}
			}
			List<TourOrPoi> sorted = new ArrayList<TourOrPoi>(skiresorts);
			Collections.sort(sorted, new TourOrPoiAlphabetComparator());
			return sorted;
		}

		@Override
		protected void onPostExecute(List<TourOrPoi> result) {
			super.onPostExecute(result);
			// The result may arrive after the screen began to close; nothing is shown then.
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				new AlertDialog.Builder(SkiresortActivity.this).setTitle(R.string.Hinweis)
						.setMessage(R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).show();
				return;
			}
			// The contents are replaced instead of the list object, because the adapter and the
			// click handler read this field.
			mSkiresorts.clear();
			mSkiresorts.addAll(result);
			mAdapter.notifyDataSetChanged();
			// The empty hint is shown only when loading succeeded but found no ski resorts.
			findViewById(R.id.skiresort_empty).setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private class SkiresortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSkiresorts.size();
		}

		@Override
		public Object getItem(int position) {
			return mSkiresorts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles the row view when the list offers one, and inflates a new row only
			// otherwise.
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.skiresort_list_item, parent, false);
			TourOrPoi skiresortObject = mSkiresorts.get(position);
			((TextView) view.findViewById(R.id.skiresort_list_item_title)).setText(skiresortObject.getTitle());
			TextView snowView = (TextView) view.findViewById(R.id.skiresort_list_item_snow);
			TextView liftsView = (TextView) view.findViewById(R.id.skiresort_list_item_lifts);

			Skiresort skiresort = skiresortObject.getSkiresort();
			Skiresort.Snow snow = skiresort != null ? skiresort.getSnow() : null;
			// Negative values count as unknown, and both depths must be known; for example top 120
			// and base -1 shows the not-available text instead of the mountain and valley line.
			if (snow != null && snow.getSnowfallTotalTop() >= 0 && snow.getSnowfallTotalBase() >= 0) {
				snowView.setText(getString(R.string.Schnee_Berg_Tal, snow.getSnowfallTotalTop(), snow.getSnowfallTotalBase()));
			} else {
				snowView.setText(getString(R.string.Schneehoehe) + ": " + getString(R.string.k_A_));
			}
			Skiresort.General general = skiresort != null ? skiresort.getGeneral() : null;
			// A total of 0 or less counts as unknown; for example 5 open of 12 lifts shows ":
			// 5/12" after the label.
			if (general != null && general.getLiftsTotal() > 0) {
				liftsView.setText(getString(R.string.Lifte__offen_ges__) + ": " + general.getLiftsOpen() + "/" + general.getLiftsTotal());
			} else {
				liftsView.setText(getString(R.string.Lifte__offen_ges__) + ": " + getString(R.string.k_A_));
			}
			return view;
		}
	}
}

/*
 * Tracks a set of places the user collects by coming near them, and shows the progress. onCreate
 * reads the set and the count from the intent, loads the ids already collected, and starts a
 * background task that fetches the objects. When the task finishes, it marks the collected
 * objects, collects any that are near the last known position, and fills the list. Location
 * updates arrive only while the screen is resumed; they collect objects in range, save the ids and
 * rebuild the grouped list. The progress views, the mail text and the adapter all read the shared
 * mObjects list.
 */
package de.mirorix.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.adapters.SectionType;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.WebUtils;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.bundles.SetDefinition;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.location.LocationManagement;
import de.mirorix.location.LocationUtils;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The content collector: a set of objects to visit (extra "objectSetDefinition", a SetDefinition:
 * the objects "objectIds", else those of its categories) of which "objectsCount" are to be
 * collected. An object is collected when the user comes within COLLECT_DISTANCE of it; the
 * collected ids are kept per set (UserCollectorSetting). The list shows the objects in the
 * sections collected, nearby and remaining; a tap opens the details. Once enough are collected,
 * the result can be sent by e-mail.
 */
public class ContentCollectorActivity extends ActionBarActivity implements LocationManagement.OnNewLocationListener {

	public static final String EXTRA_SET_DEFINITION = "objectSetDefinition";
	public static final String EXTRA_OBJECTS_COUNT = "objectsCount";

	/** How close in metres the user must come to an object to collect it. */
	private static final float COLLECT_DISTANCE = 150.0f;

	/**
	 * Fixes the order of the headings in the list; the adapter walks these sections in this order.
	 */
	private static final SectionType[] SECTIONS = { SectionType.COLLECTED, SectionType.NEARBY, SectionType.REMAINING };

	private SetDefinition mSet;
	private int mObjectsCount;
	/**
	 * Starts empty so that showCollected and the adapter work before loading ends; onPostExecute
	 * replaces it with the loaded objects.
	 */
	private List<TourOrPoi> mObjects = new ArrayList<TourOrPoi>();
	/**
	 * Holds the ids saved for this set; collectNearbyObjects adds to it and then saves the whole
	 * set again.
	 */
	private Set<String> mCollectedIds;

	private TextView mProgressText;
	private ProgressBar mProgress;
	private View mSendButton;
	private ListView mList;
	private CollectorAdapter mAdapter;
	private LoadWithProgressTask<Void, Void, List<TourOrPoi>> mLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The set extra must be present, because the title, the saved ids and the loading task all
		// read mSet.
		mSet = (SetDefinition) getIntent().getSerializableExtra(EXTRA_SET_DEFINITION);
		mObjectsCount = getIntent().getIntExtra(EXTRA_OBJECTS_COUNT, 0);
		// A title passed as headerText, which ActionBarActivity has already applied, takes
		// precedence; the set's own title is only the fallback.
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null && mSet.getTitle() != null) {
			setTitle(mSet.getTitle());
		}
		// Loaded before the objects exist, so that onPostExecute can mark which of them are
		// already collected.
		mCollectedIds = Setting.collector().loadCollectedIdList(mSet);

		setContentView(R.layout.content_collector_activity);
		mProgressText = (TextView) findViewById(R.id.content_collector_activity_progress_text);
		mProgress = (ProgressBar) findViewById(R.id.content_collector_activity_progress);
		mSendButton = findViewById(R.id.content_collector_activity_send);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult();
			}
		});
		mList = (ListView) findViewById(R.id.content_collector_activity_list);
		mAdapter = new CollectorAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = mAdapter.getItem(position);
				if (item instanceof TourOrPoi) {
					showDetails((TourOrPoi) item);
				}
			}
		});
		// Runs before loading with mObjects still empty; for example, objectsCount 5 shows "0 of
		// 5", and objectsCount 0 shows "0 of 0" with the send button hidden.
		showCollected();
		loadObjects();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tracking is on only between onResume and onPause, so objects are not collected while the
		// screen is in the background.
		LocationManagement.instance().enableAccurateTracking(this);
	}

	@Override
	protected void onPause() {
		LocationManagement.instance().removeLocationListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// onPostExecute sets mLoadTask to null, so this branch only reaches a task that is still
		// loading; the progress dialog is hidden as well.
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
			mLoadTask.hideProgress();
		}
		super.onDestroy();
	}

	/**
	 * Loads the objects of the set in the background.
	 */
	private void loadObjects() {
		final OAApiV1 api = OAApiV1.instance(this);
		mLoadTask = new LoadWithProgressTask<Void, Void, List<TourOrPoi>>(this) {
			@Override
			protected List<TourOrPoi> doInBackground(Void... params) {
				List<String> requests = new ArrayList<String>();
				// Explicit object ids take precedence; the category ids are used only when the set
				// lists no objects.
				if (mSet.getObjectIds().size() > 0) {
					for (String request : WebUtils.requestifyIdCollection(mSet.getObjectIds())) {
						requests.add(request);
					}
				} else {
					for (String categoryId : mSet.getCategoryIds()) {
						String[] categoryRequests = api.createObjectsRequestString(categoryId, mSet.getTreeType(), null,
								null);
						if (categoryRequests != null) {
							for (String request : categoryRequests) {
								requests.add(request);
							}
						}
					}
				}
				List<TourOrPoi> objects = new ArrayList<TourOrPoi>();
				for (String request : requests) {
					// After a cancel, the objects already loaded are still returned, but no
					// further requests are sent.
					if (isCancelled()) {
						break;
					}
					Set<TourOrPoi> loaded = api.getFullDataGsonsFromWeb(request);
					// A request that returns null only leaves out its objects; the rest of the
					// load goes on.
					if (loaded != null) {
						objects.addAll(loaded);
					}
				}
				return objects;
			}

			@Override
			protected void onPostExecute(List<TourOrPoi> objects) {
				super.onPostExecute(objects);
				mLoadTask = null;
				mObjects = objects;
				for (TourOrPoi object : mObjects) {
					// Restores the collected flag from the saved ids, because the freshly loaded
					// objects do not carry it.
					object.setCollected(mCollectedIds.contains(object.getId()));
				}
				// Without a known position, nothing is checked yet; the first location update
				// collects the nearby objects instead.
				if (LocationManagement.instance().getLastKnownLocation() != null) {
					collectNearbyObjects();
				}
				showCollected();
				mAdapter.update();
				// The empty view is set only now, so the empty text does not show while loading is
				// still running.
				mList.setEmptyView(findViewById(R.id.content_collector_activity_empty));
			}

			@Override
			protected void onDialogCancelled() {
				cancel(true);
				finish();
			}
		};
		mLoadTask.runOnThreadPool();
	}

	@Override
	public void onNewGPSLocation(Location location) {
		// GPS fixes come to onNewNetworkLocation as well
	}

	@Override
	public void onNewNetworkLocation(Location location) {
		// The progress changes only when something was collected, but the list is rebuilt on every
		// fix because the nearby section and the distances depend on the position.
		if (collectNearbyObjects()) {
			showCollected();
		}
		mAdapter.update();
	}

	/**
	 * Collects the objects within COLLECT_DISTANCE of the current location.
	 *
	 * @return true when one was collected
	 */
	private boolean collectNearbyObjects() {
		boolean collected = false;
		for (TourOrPoi object : mObjects) {
			// The isCollected check means each object is collected, added and announced only once,
			// even when the user stays within range.
			if (!object.isCollected() && LocationUtils.getDistanceFromCurrentLocation(object) <= COLLECT_DISTANCE) {
				object.setCollected(true);
				mCollectedIds.add(object.getId());
				collected = true;
				Toast.makeText(this, getString(R.string.__s__gesammelt_, object.getTitle()), Toast.LENGTH_LONG).show();
			}
		}
		if (collected) {
			// The ids are saved once per call rather than once per object.
			Setting.collector().saveCollectedIdList(mSet, mCollectedIds);
		}
		return collected;
	}

	/**
	 * @return how many objects are to be collected: the count of the menu entry, else all of the
	 *         set
	 */
	private int getRequiredCount() {
		// For example, objectsCount 0 with 12 loaded objects requires 12, while objectsCount 5
		// requires 5 whatever the size of the set.
		return mObjectsCount > 0 ? mObjectsCount : mObjects.size();
	}

	private int getCollectedCount() {
		int count = 0;
		for (TourOrPoi object : mObjects) {
			if (object.isCollected()) {
				count++;
			}
		}
		return count;
	}

	private void showCollected() {
		int required = getRequiredCount();
		// The count is capped, so 7 collected of 5 required shows "5 of 5" and the bar stops at
		// full.
		int collected = Math.min(getCollectedCount(), required);
		mProgressText.setText(getString(R.string.Bisher_gesammelt) + ": "
				+ getString(R.string._d_von__d, collected, required));
		// The maximum is at least 1, so an empty set with 0 required never gives the bar a maximum
		// of 0.
		mProgress.setMax(Math.max(required, 1));
		mProgress.setProgress(collected);
		// The button shows only for a positive goal that has been met, matching the capped count
		// above.
		mSendButton.setVisibility(required > 0 && collected >= required ? View.VISIBLE : View.GONE);
	}

	private void showDetails(TourOrPoi object) {
		Intent intent = new Intent(this, DetailsTabActivity.class);
		intent.putExtra(EXTRA_HEADER_TEXT, object.getTitle());
		intent.putExtra("objectId", object.getId());
		intent.putExtra("objectType", object.getType());
		startActivity(intent);
	}

	/**
	 * Opens the user's mail app with the collected objects.
	 */
	private void sendResult() {
		// Builds the title and "n of m collected", followed by one "- title (id)" line for each
		// collected object, in list order.
		StringBuilder text = new StringBuilder(getTitle()).append(": ");
		text.append(getString(R.string._d_von__d, Math.min(getCollectedCount(), getRequiredCount()), getRequiredCount()));
		text.append(" ").append(getString(R.string.gesammelt)).append("\n");
		for (TourOrPoi object : mObjects) {
			if (object.isCollected()) {
				text.append("\n- ").append(object.getTitle()).append(" (").append(object.getId()).append(")");
			}
		}
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, AppProperties.getContentCollectorSubject());
		email.putExtra(Intent.EXTRA_TEXT, text.toString());
		email.setType("message/rfc822");
		try {
			startActivity(email);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The objects under the headings of their sections; empty sections are left out.
	 */
	private class CollectorAdapter extends BaseAdapter {

		private final List<Object> mItems = new ArrayList<Object>();

		/**
		 * Rebuilds the whole list on each call; an object appears under every section whose
		 * contains accepts it, and each heading comes directly before its members.
		 */
		void update() {
			mItems.clear();
			for (SectionType section : SECTIONS) {
				List<TourOrPoi> members = new ArrayList<TourOrPoi>();
				for (TourOrPoi object : mObjects) {
					if (section.contains(object)) {
						members.add(object);
					}
				}
				if (members.size() > 0) {
					mItems.add(section);
					mItems.addAll(members);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are two view types: 0 for section headings and 1 for objects. The ListView
			// therefore passes in only a recycled view of the item's own type, which the casts
			// below rely on.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mItems.get(position) instanceof SectionType ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headings cannot be clicked; the click listener also checks that the item is a
			// TourOrPoi.
			return getItemViewType(position) == 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = mItems.get(position);
			LayoutInflater inflater = getLayoutInflater();
			if (item instanceof SectionType) {
				TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(
						R.layout.detaillist_section_item, parent, false));
				view.setText(((SectionType) item).getNameResId());
				return view;
			}
			View view = convertView != null ? convertView : inflater.inflate(R.layout.detaillist_item, parent, false);
			TourOrPoi object = (TourOrPoi) item;
			// Every field is set on every bind, because a recycled view still holds the values of
			// another object.
			view.findViewById(R.id.detaillist_item_image).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.detaillist_item_title)).setText(object.getTitle());
			((TextView) view.findViewById(R.id.detaillist_item_info)).setText("");
			((TextView) view.findViewById(R.id.detaillist_item_distance)).setText(LocationUtils
					.getReadableDistanceFromCurrentLocation(object));
			return view;
		}
	}
}

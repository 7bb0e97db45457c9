/*
 * Shows tours, points of interest and related items in a sectioned list whose sections, edit
 * rights and refresh behaviour come from boolean flags in the fragment arguments. Tapping a row
 * opens a detail screen. A long press deletes, removes or toggles the memo state of one item. The
 * edit menu item turns on checkboxes and starts an action mode that saves, copies, moves, removes
 * or deletes all checked items. The host pushes data through the IDetailListFragment callbacks,
 * which change the shared mSortedElements list on the UI thread, re-sort it with the tab
 * comparator, rebuild the section indexer and restore the scroll position. onCreate must build the
 * adapter before onCreateView and onActivityCreated wire up the list and the swipe-to-refresh
 * layout, and the host must be an ActionBarActivity.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.activities.DetailListActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.adapters.DetailListAdapter;
import de.mirorix.adapters.SectionType;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.AppProperties;
import de.mirorix.community.SelectPropertyDialog;
import de.mirorix.framework.Action;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.tracing.TracingListItemListener;
import de.mirorix.tracking.TrackingTabActivity;
import de.mirorix.utils.Log;
import de.mirorix.views.NamedItemsView;
import de.mirorix.views.TitleInputDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own ActionMode.Callback, so startActionMode(this) routes the action menu's
 * create, prepare, click and destroy events back into this class.
 */
public class DetailListFragment extends SherlockListFragment implements IDetailListFragment, AdapterView.OnItemLongClickListener, ActionMode.Callback {


	/**
	 * Each display flag enables a fixed group of adapter sections, and the flags may be combined;
	 * a section such as TOURS is then enabled once for every flag that lists it.
	 */
	public static final String KEY_DISPLAY_FAVORITES_SECTIONS = "display_favorites_sections";

	public static final String KEY_DISPLAY_MEMO_SECTIONS = "display_memo_sections";

	public static final String KEY_DISPLAY_MYCONTENT_SECTIONS = "display_mycontent_sections";

	public static final String KEY_DISPLAY_COLLECTOR_SECTIONS = "display_collector_sections";

	/**
	 * When set, onCreate switches the adapter to long titles.
	 */
	public static final String KEY_ENABLE_LONG_TITLES = "enable_long_titles";

	/**
	 * Read in onCreateView and onLoadingCompleted rather than in onCreate; without it the swipe
	 * gesture stays disabled.
	 */
	public static final String KEY_ALLOW_REFRESH_ELEMENTS = "allow_refresh_elements";

	/**
	 * The five allow flags decide whether the edit menu item is shown and which action-mode items
	 * survive onCreateActionMode; delete and remove also change what a long press does.
	 */
	public static final String KEY_ALLOW_SAVE_ELEMENTS = "allow_save_elements";

	public static final String KEY_ALLOW_COPY_ELEMENTS = "allow_copy_elements";

	public static final String KEY_ALLOW_MOVE_ELEMENTS = "allow_move_elements";

	public static final String KEY_ALLOW_REMOVE_ELEMENTS = "allow_remove_elements";

	public static final String KEY_ALLOW_DELETE_ELEMENTS = "allow_delete_elements";

	/**
	 * Name of the category being shown; move, remove and delete use it as the source, and the copy
	 * and move dialogs use it to build their target list.
	 */
	public static final String KEY_FAVORITE_CATEGORY = "favorite_category";


	/**
	 * Built in onCreate over mSortedElements, so changes to that list show up after
	 * notifyDataSetChanged.
	 */
	private DetailListAdapter mAdapter;

	/**
	 * True while rows show checkboxes; set by the edit menu item and cleared again when the action
	 * mode is destroyed.
	 */
	private boolean mCheckBoxModeEnabled;

	private boolean mAllowSaveElements;

	private boolean mAllowCopyElements;

	private boolean mAllowMoveElements;

	private boolean mAllowRemoveElements;

	private boolean mAllowDeleteElements;

	private String mFavoriteCategory;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	private ListView mListView;

	/**
	 * Set in onAttach and cleared in onDetach; activityIsActive checks it so callbacks arriving
	 * after detach skip the UI update.
	 */
	private ActionBarActivity mActivity;


	/**
	 * Chooses the comparator used for sorting and the layout of the section indexer.
	 */
	private IDetailListFragment.DetailListTabType mTabType;

	/**
	 * The same list object is handed to the adapter; every change to it runs on the UI thread,
	 * inside runOnUiThread.
	 */
	private List<TourOrPoi> mSortedElements;


	/**
	 * Only the tab type is stored here, under the key that onCreate parses with valueOf; any
	 * display or allow flags have to be added to this same arguments bundle before onCreate runs.
	 */
	public static DetailListFragment newInstance(IDetailListFragment.DetailListTabType tabType) {
		DetailListFragment f = new DetailListFragment();
		Bundle args = new Bundle();
		args.putString("IDetailListFragment-tabtype", tabType.name());
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The list is created first so the adapter and the add and remove callbacks share one
		// instance.
		mSortedElements = new ArrayList<TourOrPoi>();
		mAdapter = new DetailListAdapter(getActivity(),mSortedElements); 
		// With no arguments, no section is enabled and every allow flag keeps its default of
		// false.
		if(getArguments() != null) {
			if(getArguments().getBoolean(KEY_DISPLAY_FAVORITES_SECTIONS,false)) {
				mAdapter.enableSection(SectionType.ROUTING_TOURS);
				mAdapter.enableSection(SectionType.GPX_TRACKS);
				mAdapter.enableSection(SectionType.TOURS);
				mAdapter.enableSection(SectionType.POIS);
				mAdapter.enableSection(SectionType.HUTS);
				mAdapter.enableSection(SectionType.SKIRESORTS);
				mAdapter.enableSection(SectionType.OFFERS);
				mAdapter.enableSection(SectionType.CONDITIONS);
			}
			if(getArguments().getBoolean(KEY_DISPLAY_MEMO_SECTIONS,false)) {
				mAdapter.enableSection(SectionType.MY_TRACKS);
				mAdapter.enableSection(SectionType.MY_PLANNED_TOURS);
				mAdapter.enableSection(SectionType.TOURS);
				mAdapter.enableSection(SectionType.POIS);
				mAdapter.enableSection(SectionType.HUTS);
				mAdapter.enableSection(SectionType.SKIRESORTS);
				mAdapter.enableSection(SectionType.OFFERS);
				mAdapter.enableSection(SectionType.CONDITIONS);
			}
			if(getArguments().getBoolean(KEY_DISPLAY_MYCONTENT_SECTIONS,false)) {
				mAdapter.enableSection(SectionType.MY_TRACKS);
				mAdapter.enableSection(SectionType.MY_PLANNED_TOURS);
				mAdapter.enableSection(SectionType.MY_TOURS);
				mAdapter.enableSection(SectionType.MY_COMMENTS);
				mAdapter.enableSection(SectionType.MY_CONDITIONS);
			}
			if(getArguments().getBoolean(KEY_DISPLAY_COLLECTOR_SECTIONS,false)) {
				mAdapter.enableSection(SectionType.COLLECTED);
				mAdapter.enableSection(SectionType.NEARBY);
				mAdapter.enableSection(SectionType.REMAINING);
			}
			if(getArguments().getBoolean(KEY_ENABLE_LONG_TITLES,false)) {
				mAdapter.enableLongTitles();
			}
			// Snow-report mode changes how ski resorts are shown, hides the edit menu item and
			// shows the country item instead.
			if(getArguments().getBoolean("snowreport")) {
				mAdapter.setSkiresortAsSnowreport(true);
			}
			mAllowSaveElements = getArguments().getBoolean(KEY_ALLOW_SAVE_ELEMENTS,false);
			mAllowCopyElements = getArguments().getBoolean(KEY_ALLOW_COPY_ELEMENTS,false);
			mAllowMoveElements = getArguments().getBoolean(KEY_ALLOW_MOVE_ELEMENTS,false);
			mAllowRemoveElements = getArguments().getBoolean(KEY_ALLOW_REMOVE_ELEMENTS,false);
			mAllowDeleteElements = getArguments().getBoolean(KEY_ALLOW_DELETE_ELEMENTS,false);
			mFavoriteCategory = getArguments().getString(KEY_FAVORITE_CATEGORY);
		}
		setListAdapter(mAdapter);
		mCheckBoxModeEnabled = false;
		// With no arguments the tab type falls back to TEMPORARY; with arguments present the
		// tab-type key must be set, because Enum.valueOf throws on null.
		mTabType = IDetailListFragment.DetailListTabType.valueOf((getArguments() != null ? getArguments().getString("IDetailListFragment-tabtype") : IDetailListFragment.DetailListTabType.TEMPORARY.name()));
		// Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
		// fragment.
		setHasOptionsMenu(true);
		Log.e(this.getClass(), "OnCreate");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails fast here, so later code can rely on mActivity being an
			// ActionBarActivity.
			mActivity = (ActionBarActivity)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ActionBarActivity");
		}
	}

	@Override
	public void onDetach() {
		mActivity = null;
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detaillistfragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Edit is visible only outside snow-report mode and when at least one allow flag is set;
		// for example, snow-report mode with saving allowed hides edit and shows country.
		menu.findItem(R.id.detaillistfragment_menu_edit).setVisible(!mAdapter.showsSkiresortsAsSnowreport() && (mAllowCopyElements || mAllowMoveElements || mAllowDeleteElements || mAllowRemoveElements || mAllowSaveElements));
		menu.findItem(R.id.detaillistfragment_menu_country).setVisible(mAdapter.showsSkiresortsAsSnowreport());
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		if (menuItem.getItemId() == R.id.detaillistfragment_menu_edit)
		{
			// The toggle must come first, because onCreateActionMode refuses to create the mode
			// unless checkbox mode is already on.
			toggleCheckBoxMode();
			getSherlockActivity().startActionMode(this);
		} else if (menuItem.getItemId() == R.id.detaillistfragment_menu_country) {
			Intent intent = new Intent(getActivity(), SkiresortActivity.class);
			intent.putExtra("headerText", getString(R.string.Schneebericht));
			intent.putExtra("snowreport", true);
			startActivity(intent);
			// Finishing the host lets the snow-report screen replace the current screen instead of
			// stacking on top of it.
			getActivity().finish();
		} else {
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		Log.e(this.getClass(), "OnCreateView called");
		View rootView = inflater.inflate(R.layout.listfragment_layout, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.detaillist_swiperefreshlayout);
		// Refresh starts disabled unless the arguments allow it; onLoadingCompleted turns it back
		// on under the same condition.
		mSwipeRefreshLayout.setEnabled(getArguments() != null && getArguments().getBoolean(KEY_ALLOW_REFRESH_ELEMENTS));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getListView is only usable once the view exists, so list wiring happens here rather than
		// in onCreate.
		mListView = getListView();
		mListView.setOnItemLongClickListener(this);
		int bgColor = getResources().getColor(android.R.color.white);
		mListView.setBackgroundColor(bgColor);
		mListView.setCacheColorHint(bgColor);
		mListView.setVerticalScrollBarEnabled(false);
		// Fast-scroll handling is always installed; the tracing listener is added to it only when
		// tracing is enabled.
		mListView.setOnScrollListener(FastScrollWorkaroundListener.getFastScrollWorkaroundListener(
				AppProperties.enableTracing() ? new TracingListItemListener(mAdapter) : null));
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Swipe refresh assumes the host is a DetailListActivity, which performs the
				// update.
				DetailListActivity activity = (DetailListActivity)getActivity();
				// Disabling the layout blocks a second swipe while an update runs;
				// onUpdateFinished enables it again and stops the spinner, and the per-category
				// callbacks do nothing here.
				mSwipeRefreshLayout.setEnabled(false);
				activity.updateElements(new OAApiV1.UpdateListener() {
					@Override
					public void onUpdateStarted(String[] categoryIds) {
					}
					@Override
					public void onUpdateFinished(String[] categoryIds) {
						mSwipeRefreshLayout.setEnabled(true);
						mSwipeRefreshLayout.setRefreshing(false);
					}
					@Override
					public void onCategoryUpdateDone(String categoryId, Set<TourOrPoi> addedObjects) {
					}
					@Override
					public void onNoCategoryUpdateNeeded(String categoryId) {
					}
					@Override
					public void onCategoryUpdateFailed(String categoryId) {
					}
				});
			}
		});
		Log.e(this.getClass(), "OnActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on every resume, so changes made while the fragment was paused become
		// visible.
		mAdapter.notifyDataSetChanged();
		// A one-shot request: the key is removed after use, so later resumes keep the user's
		// scroll position.
		if(getArguments().getBoolean("IDetailListFragment-resetListPosition", false)) {
			getArguments().remove("IDetailListFragment-resetListPosition");
			mListView.setSelection(0);
		}
		Log.e(this.getClass(),"OnResume");
	}
	
	@Override
	public void onDestroy() {
		Log.e(this.getClass(), "OnDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		Log.e(this.getClass(), "OnDestroyView");
		super.onDestroyView();
	}
	


	/**
	 * invalidateViews redraws the rows already on screen, so checkboxes appear or disappear at
	 * once instead of on the next scroll.
	 */
	private void toggleCheckBoxMode() {
		mCheckBoxModeEnabled = !mCheckBoxModeEnabled;
		mAdapter.setCheckBoxModeEnabled(mCheckBoxModeEnabled);
		getListView().invalidateViews();
	}



	@Override
	public void onListItemClick(ListView parent, View view, int position,long id)  {
		TourOrPoi details = (TourOrPoi) mAdapter.getItem(position);
		if(details.isOfType(DetailedTourOrPoiType.gpxtrack)) {
			Intent intent = new Intent(getActivity(), TrackingTabActivity.class);
			intent.putExtra("headerText", details.getTitle());
			getActivity().startActivityForResult(intent,AppProperties.SHOW_DETAILS_REQUEST);
		} else if(details.isOfType(DetailedTourOrPoiType.comment)) {
			showDetails(details.getComment().getRelatedObject());
		} else {
			showDetails(details);
		}
	}

	/**
	 * The detail screen receives the object's id, type and title as extras.
	 */
	private void showDetails(TourOrPoi object) {
		String objectId =object.getId();
		String type = object.getType();
		String title = object.getTitle();
		Log.e(this.getClass(),type);
		Intent intent = new Intent(getActivity(),DetailsTabActivity.class);
		intent.putExtra("headerText", title);
		intent.putExtra("objectId", objectId);
		intent.putExtra("objectType", type);
		getActivity().startActivityForResult(intent,AppProperties.SHOW_DETAILS_REQUEST);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = true;
		final TourOrPoi currentToP = (TourOrPoi) mAdapter.getItem(position);
		if(currentToP.isOfType(DetailedTourOrPoiType.comment)) {
			result = false;
		} else {
		// The favorites manager is only needed for the two memo branches.
		final FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(getActivity());
		
		if(mAllowDeleteElements) {
			deleteElement(currentToP);
		} else if(mAllowRemoveElements) {
			removeElementFromList(currentToP);
		} else if (manager.isInMemos(currentToP)) {
			removeElementFromMemo(manager, currentToP);
		} else {
			addElementToMemo(manager, currentToP);
		}
		}
		return result;
	}

	@Override
	public DetailListTabType getTabType() {
		return mTabType;
	}

	@Override
	public void onCategoryObjectsLoaded(List<Category> categories, TreeType treeType) {
		// nothing to do here
	}


	@Override
	public void onLoadingCompleted() {
		if(getArguments() != null && getArguments().getBoolean(KEY_ALLOW_REFRESH_ELEMENTS)) {
			mSwipeRefreshLayout.setEnabled(true);
		}
	}


	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		boolean result;
		if(mCheckBoxModeEnabled) {
			mode.getMenuInflater().inflate(R.menu.detaillisttabactivity_actionmode_menu, menu);
			if(!mAllowSaveElements) {
				menu.removeItem(R.id.detaillisttabactivity_actionmode_save);
			}
			if(!mAllowCopyElements) {
				menu.removeItem(R.id.detaillisttabactivity_actionmode_copy);
			}
			if(!mAllowMoveElements) {
				menu.removeItem(R.id.detaillisttabactivity_actionmode_move);
			}
			if(!mAllowRemoveElements) {
				menu.removeItem(R.id.detaillisttabactivity_actionmode_remove);
			}
			if(!mAllowDeleteElements) {
				menu.removeItem(R.id.detaillisttabactivity_actionmode_delete);
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Select all is hidden once every item is checked, and deselect all is shown only while at
		// least one item is checked.
		menu.findItem(R.id.detaillisttabactivity_actionmode_select_all).setVisible(!mAdapter.allItemsChecked());
		menu.findItem(R.id.detaillisttabactivity_actionmode_deselect_all).setVisible(mAdapter.hasCheckedItem());
		return false;
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
		boolean result;
		// Select all and deselect all keep the mode open. Every other item needs a non-empty
		// selection; with none checked, a toast appears, false is returned and the mode stays
		// open.
		if(item.getItemId() == R.id.detaillisttabactivity_actionmode_select_all) {
			mAdapter.selectAll(true);
			result = true;
		} else if(item.getItemId() == R.id.detaillisttabactivity_actionmode_deselect_all) {
			mAdapter.selectAll(false);
			result = true;
		} else {
			final List<TourOrPoi> checkedElements = getCheckedItems();
			if(checkedElements.size() == 0) {
				Toast.makeText(getActivity(), R.string.Sie_haben_keine_Auswahl_getroffen_, Toast.LENGTH_SHORT).show();
				result = false;
			} else {
				if (item.getItemId() == R.id.detaillisttabactivity_actionmode_save) {
					((DetailListTabActivity)getActivity()).saveObjectsOffline(checkedElements);
					mode.finish();
					result = true;
				} else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_copy) {
					// The dialog lists target categories. Choosing the entry with id 1 opens the
					// new-category prompt, and the copy only runs if that category is then
					// created; any other entry copies into the category with that name.
					SelectPropertyDialog dialog = new SelectPropertyDialog(getActivity(), R.string.Kopieren_nach);
					dialog.setOnItemSelectedListener(new SelectPropertyDialog.OnItemSelectedListener() {
						@Override
						public void onItemSelected(NamedItemsView.NamedItem item) {
							if(item.getId() == 1) {
								showNewCategoryDialog(new TitleInputDialog.ITitleInputListener() {
									@Override
									public void onTitleEntered(String title) {
										if(FavoritesAccess.getManager(getActivity()).addNewCustomCategory(title)) {
											copy(mode, checkedElements, title);
										}
									}
								});
							} else {
								copy(mode, checkedElements, item.getName());
							}
						}
					});
					// The selectable categories are computed relative to the category being shown.
					dialog.selectItem(FavoritesAccess.getCategoriesToSelect(getActivity(), mFavoriteCategory));
					result = true;
				} else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_move) {
					// Uses the same flow as copy, but moves the checked elements out of the
					// current category.
					SelectPropertyDialog dialog = new SelectPropertyDialog(getActivity(), R.string.Verschieben_nach);
					dialog.setOnItemSelectedListener(new SelectPropertyDialog.OnItemSelectedListener() {
						@Override
						public void onItemSelected(NamedItemsView.NamedItem item) {
							if(item.getId() == 1) {
								showNewCategoryDialog(new TitleInputDialog.ITitleInputListener() {
									@Override
									public void onTitleEntered(String title) {
										if(FavoritesAccess.getManager(getActivity()).addNewCustomCategory(title)) {
											move(mode, checkedElements, title);
										}
									}
								});
							} else {
								move(mode, checkedElements, item.getName());
							}
						}
					});
					dialog.selectItem(FavoritesAccess.getCategoriesToSelect(getActivity(), mFavoriteCategory));
					result = true;
				} else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_remove) {
					// The confirmation text is plural when more than one item is checked. The
					// dialog cannot be cancelled by back, so the user must answer; on no, the
					// action mode stays open with the selection intact.
					AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
					adb.setMessage(checkedElements.size() > 1 ? R.string.Sollen_die_Objekte_aus_der_Liste_entfernt_werden_ : R.string.Soll_das_Objekt_aus_der_Liste_entfernt_werden_).setCancelable(false)
					.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							removeElementsFromList(checkedElements);
							mode.finish();
						}
					});
					adb.setNegativeButton(R.string.Nein, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog dialog = adb.create();
					dialog.show();
					result = true;
				} else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_delete) {
					// Same confirmation flow as remove, but deletes the objects instead of only
					// taking them off the list.
					AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
					adb.setMessage(checkedElements.size() > 1 ? R.string.Wollen_Sie_die_Objekte_wirklich_loeschen_ : R.string.Wollen_Sie_das_Objekt_wirklich_loeschen_).setCancelable(false)
					.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							deleteElements(checkedElements);
							mode.finish();
						}
					});
					adb.setNegativeButton(R.string.Nein, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog dialog = adb.create();
					dialog.show();
					result = true;
				} else{
					// An unrecognised item closes the action mode and reports the click as not
					// handled.
					mode.finish();
					result = false;
				}
			}
		}

		return result;
	}


	/**
	 * True only while attached to an activity that reports itself active.
	 */
	private boolean activityIsActive() {
		return(mActivity != null && mActivity.isActive());
	}

	/**
	 * The acceptor rejects any name that matches an existing category, so the listener only
	 * receives new names.
	 */
	private void showNewCategoryDialog(TitleInputDialog.ITitleInputListener listener) {
		TitleInputDialog.create(getActivity(), listener)
		.setTitleAcceptor(new TitleInputDialog.ITitleInputAcceptor() {
			@Override
			public boolean acceptTitle(String title) {
				return !FavoritesAccess.getManager(getActivity()).hasCategory(title);
			}
		})
		.setCaption(R.string.Neue_Liste)
		.setConfirmCaption(R.string.Erstellen)
		.show();
	}


	/**
	 * Copying does not change this list; the OK result with FORCE_REFRESH asks the calling screen
	 * to reload.
	 */
	private void copy(final ActionMode mode, List<TourOrPoi> elements, String target) {
		FavoritesAccess.copyElements(getActivity(), elements, target);
		mode.finish();
		Intent result = new Intent();
		result.putExtra("FORCE_REFRESH", true);
		getActivity().setResult(Activity.RESULT_OK,result);
	}


	/**
	 * Elements leave the host's object container only if moveElements succeeds; the mode is closed
	 * and FORCE_REFRESH is set either way.
	 */
	private void move(final ActionMode mode, List<TourOrPoi> elements, String target) {
		if(FavoritesAccess.moveElements(getActivity(), elements, mFavoriteCategory, target)) {
			((DetailListActivity)getActivity()).getObjectContainer().removeAll(elements);
		}
		mode.finish();
		Intent result = new Intent();
		result.putExtra("FORCE_REFRESH", true);
		getActivity().setResult(Activity.RESULT_OK,result);		
	}


	/**
	 * The progress bar is shown on the calling UI thread before the removal starts in the
	 * background; the listener hides it again.
	 */
	private void removeElementsFromList(final List<TourOrPoi> elements) {
		final DetailListTabActivity activity = (DetailListTabActivity)getActivity();
		activity.showIndeterminateProgressBar(true);
		Action.executeAsynchronous(new Runnable() {
			@Override
			public void run() {
				FavoritesAccess.removeElements(activity, elements, mFavoriteCategory,
						createAfterDeletionListener(activity, elements));
			}
		});
	}

	/**
	 * Follows the same background pattern as removeElementsFromList, but deletes the objects.
	 */
	private void deleteElements(final List<TourOrPoi> elements) {
		final DetailListTabActivity activity = (DetailListTabActivity)getActivity();
		activity.showIndeterminateProgressBar(true);
		Action.executeAsynchronous(new Runnable() {
			@Override
			public void run() {
				FavoritesAccess.deleteElements(activity, elements, mFavoriteCategory,
						createAfterDeletionListener(activity, elements));
			}
		});
	}

	/**
	 * Both callbacks may arrive on a background thread, so they check that the activity is still
	 * active and hop to the UI thread. On success the elements leave the object container, and an
	 * empty container closes the activity; on failure the given message is shown.
	 */
	private FavoritesAccess.IDeleteElementsListener createAfterDeletionListener(final DetailListTabActivity activity, final List<TourOrPoi> elements) {
		return new FavoritesAccess.IDeleteElementsListener()
		{
			@Override
			public void onElementsDeleted() {
				if(activity.isActive()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.showIndeterminateProgressBar(false);
							activity.getObjectContainer().removeAll(elements);
							if(activity.getObjectContainer().isEmpty()) {
								activity.showEmptyListDialogAndCloseActivity();
							}
						}
					});
				}
			}
			@Override
			public void onDeletionFailed(final int messageResId) {
				if(activity.isActive()) {
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							activity.showIndeterminateProgressBar(false);
							activity.createAndShowDialog(messageResId);
						}
					});
				}
			}
		};
	}

	/**
	 * A single-item list is built with an anonymous ArrayList subclass and sent down the same
	 * asynchronous path as a bulk removal.
	 */
	private void removeElementFromList(final TourOrPoi currentToP) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage(R.string.Soll_das_Objekt_aus_der_Liste_entfernt_werden_).setCancelable(false)
		.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				removeElementsFromList(new ArrayList<TourOrPoi>() { {add(currentToP);}});
			}
		});
		adb.setNegativeButton(R.string.Nein, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = adb.create();
		dialog.show();
	}

	/**
	 * Asks for confirmation, then sends a single-item list down the asynchronous delete path.
	 */
	private void deleteElement(final TourOrPoi currentToP) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage(R.string.Wollen_Sie_das_Objekt_wirklich_loeschen_).setCancelable(false)
		.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteElements(new ArrayList<TourOrPoi>() { {add(currentToP);}});
			}
		});
		adb.setNegativeButton(R.string.Nein, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = adb.create();
		dialog.show();
	}

	/**
	 * Removes the item from the memo list only after the user confirms; the question and
	 * confirmation texts come from FavoritesAccess.
	 */
	private void removeElementFromMemo(final FavoritesAccess.IFavoritesManager manager, final TourOrPoi currentToP) {	
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage(FavoritesAccess.removeMemosQuestionResId()).setCancelable(false)
		.setPositiveButton(R.string.Ja,
				new DialogInterface.OnClickListener() {									
			public void onClick(DialogInterface dialog, int id) {
				manager.removeFromMemo(currentToP);
				Toast.makeText(DetailListFragment.this.getActivity(), FavoritesAccess.removedFromMemosResId(), Toast.LENGTH_LONG).show();
			}
		});
		adb.setNegativeButton(R.string.Nein, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = adb.create();
		dialog.show();
	}

	/**
	 * Mirror of removeElementFromMemo: asks first, then adds the item and shows a long toast.
	 */
	private void addElementToMemo(final FavoritesAccess.IFavoritesManager manager, final TourOrPoi currentToP) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage(FavoritesAccess.addToMemosQuestionResId()).setCancelable(false)
		.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				manager.addToMemo(currentToP);
				Toast.makeText(DetailListFragment.this.getActivity(), FavoritesAccess.addedToMemosResId(), Toast.LENGTH_LONG).show();
			}
		});
		adb.setNegativeButton(R.string.Nein, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = adb.create();
		dialog.show();
	}

	/**
	 * Checked state lives on each TourOrPoi, so this scans every adapter position and returns the
	 * checked items in display order.
	 */
	private List<TourOrPoi> getCheckedItems() {
		List<TourOrPoi> result = new ArrayList<TourOrPoi>();
		for(int i = 0; i < mAdapter.getCount(); i++) {
			TourOrPoi top = (TourOrPoi) mAdapter.getItem(i);
			if(top.isCheckedInListView()) {
				result.add(top);
			}
		}
		return result;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if(mCheckBoxModeEnabled) { 
			toggleCheckBoxMode();
		}
	}



	@Override
	public void onDetailListElementAdded(Collection<? extends TourOrPoi> newElements,final TourOrPoi added) {
		List<TourOrPoi> wrapper = new ArrayList<TourOrPoi>();
		wrapper.add(added);
		onDetailListElementsAdded(newElements, wrapper);
	}

	@Override
	public void onDetailListElementsAdded(Collection<? extends TourOrPoi> newElements, final Collection<? extends TourOrPoi> added) {
		TourOrPoi focusedElement = null;
		int top = 0;
		// Position is only read from a resumed fragment with a non-empty list; if reading fails,
		// focus stays null and nothing is restored.
		if(this.isResumed() && this.getListView()!= null && mAdapter.getCount() > 0) {
			try {
				focusedElement = (TourOrPoi) mAdapter.getItem(getListView().getFirstVisiblePosition());
				View v = getListView().getChildAt(0);
				top = (v == null) ? 0 : v.getTop();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		if(activityIsActive()) {
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Appending and telling the adapter happen on the UI thread, so the adapter
					// never sees the list change between its own calls.
					mSortedElements.addAll(added);
					mAdapter.setElements(mSortedElements);
					mAdapter.notifyDataSetChanged();
					mAdapter.initializeSectionIndexer(mTabType);
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		// A null comparator means this tab keeps elements in insertion order, so no resort takes
		// place.
		final Comparator<TourOrPoi> comparator = mTabType.getComparator();


		// The sort is posted after the append from the same thread, so it always runs after the
		// new elements are in the list.
		if(comparator!=null) {
			if(activityIsActive()) {
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try {
							Collections.sort(mSortedElements,comparator);
						} 	catch(IllegalArgumentException e) {		
							String message = e.getMessage();
							if(message==null)message="Error occured while sorting!";
							if(mTabType == DetailListTabType.DISTANCE) {
								message+="\n"+ mSortedElements.size();
								int i = 0;
								while(i<50 && i<mSortedElements.size()) {
									message += " " + mSortedElements.get(i).getLatitude();
									message += "," + mSortedElements.get(i).getLongitude();
									i++;
								}
								message += "\n";
							}
							throw new IllegalArgumentException(message + "Type of tab: " + mTabType.name());

						} 
						mAdapter.setElements(mSortedElements);
						mAdapter.notifyDataSetChanged();
						mAdapter.initializeSectionIndexer(mTabType);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		Log.e(this.getClass(),mTabType+": Adding " + added.size() + " elements to the fragmentlist. whole size is now : " + mSortedElements.size());
		// Posting to the list view runs the restore after the posted updates and pending layout,
		// once the element's new index is known.
		if(this.isResumed() && this.getListView() != null) {
			final TourOrPoi focused = focusedElement;
			final int topSel = top;
			getListView().post(new Runnable() {

				@Override
				public void run() {
					if(focused!=null) {
						getListView().setSelectionFromTop(mAdapter.indexOf(focused), topSel);
					}
				}
			});
		}

	}

	@Override
	public void onDetailListElementRemoved(Collection<? extends TourOrPoi> newElements,
			TourOrPoi removed) {
		// Wraps the single removed element so both removal paths share one implementation.
		List<TourOrPoi> toRemove = new ArrayList<TourOrPoi>();
		toRemove.add(removed);
		onDetailListElementsRemoved(newElements, toRemove);
	}

	@Override
	public void onDetailListSearchResult(Collection<? extends TourOrPoi> searchedElements) {
		final List<TourOrPoi> elements = new ArrayList<TourOrPoi>(searchedElements);
		Comparator<TourOrPoi> comparator = mTabType.getComparator();
		if(comparator!=null) {
			Collections.sort(elements,comparator);
		}
		if(activityIsActive()) {
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mAdapter.setElements(elements);
					mAdapter.notifyDataSetChanged();
					mAdapter.initializeSectionIndexer(mTabType);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onDetailListSearchResultCleared(
			Collection<? extends TourOrPoi> newElements) {
		// Calling the add path with nothing added re-sorts mSortedElements and points the adapter
		// back at it, which restores the full list.
		onDetailListElementsAdded(newElements, new ArrayList<TourOrPoi>());
	}

	@Override
	public void onDetailListElementsRemoved(Collection<? extends TourOrPoi> newElements,
			final Collection<? extends TourOrPoi> removed) {
		// Elements are removed from the shared list on the UI thread, and the section indexer is
		// then rebuilt for what is left.
		if(activityIsActive()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSortedElements.removeAll(removed);
					mAdapter.notifyDataSetChanged();
					mAdapter.initializeSectionIndexer(mTabType);
					mAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	@Override
	public void onDetailListElementsCleared() {

		// Empties the shared list on the UI thread; the section indexer is not rebuilt here.
		if(activityIsActive()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSortedElements.clear();
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}


	/**
	 * Builds the list's scroll listener, combining the fast-scroll visibility rule with optional
	 * tracing.
	 */
	private static class FastScrollWorkaroundListener {

		// Keeps the fast scroll thumb visible only while the list is flinging
		private static void scrollStateChanged(AbsListView view, int scrollState) {
			// setFastScrollAlwaysVisible exists only from Honeycomb on, so older versions skip it.
			// Touch scrolling matches neither case and leaves the setting unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					view.setFastScrollAlwaysVisible(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					view.setFastScrollAlwaysVisible(false);
					break;
				}
			}			
		}

		/**
		 * With tracing, both scroll callbacks are forwarded to the tracing listener after the
		 * fast-scroll rule runs; without it, onScroll does nothing.
		 */
		private static AbsListView.OnScrollListener getFastScrollWorkaroundListener(final TracingListItemListener tracingListener)
		{
			if (tracingListener != null)
			{
				return new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						scrollStateChanged(view,scrollState);
						tracingListener.onScrollStateChanged(view, scrollState);
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						tracingListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				};
			}
			else
			{
				return new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						scrollStateChanged(view, scrollState);
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					}
				};
			}
		}
	}
}

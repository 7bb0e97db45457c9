/*
 * Shows a sliding drawer list of extra map content categories inside a map fragment and turns each
 * checked row into map markers. Category items arrive one by one from a collector task and are
 * appended to a list that the adapter shares. A click toggles the row's check state and notifies
 * every selection listener. The built-in listener either starts a loader task that fills a fresh
 * element container, or cancels that task and empties its container. Each category's task and
 * container are kept together in mElementLoaders. When a task finishes, its container gets a
 * listener that adds or removes elements in the parent map fragment's cluster engine, and the
 * progress spinner stays on while any task still runs.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ElementLoaderTask;
import de.mirorix.application.AppProperties;
import de.mirorix.bundles.LoadBundle;
import de.mirorix.images.ImageLoaderManager;
import de.mirorix.objects.Category;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.CategoryItemCollectorTask;
import de.mirorix.utils.DimensionUtils;
import de.mirorix.utils.Log;
import de.mirorix.views.ConditionFilterView;
import de.mirorix.views.SlidingDrawer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements the collector callbacks to receive category rows and the loader callbacks to drive
 * the activity's progress spinner and hook finished containers up to the map.
 */
public class MapContentPanelFragment extends SherlockListFragment implements CategoryItemCollectorTask.CategoryItemCollectorListener, ElementLoaderTask.ElementLoaderActivityCallbacks
{
    /**
     * Argument keys written by initMapContentPanel and read back in onCreate.
     */
    public static final String ARG_CATEGORY_IDS = "category_ids";
    public static final String ARG_HAS_WINTER_CONTENT = "has_winter_content";
    
    /**
     * Notified in order on each row click; the first entry, added in onCreate, does the actual
     * loading and unloading.
     */
    private List<MapContentPanelSelectionListener> mListeners;
    private MapContentPanelListAdapter mListAdapter;
    /**
     * The same list instance is handed to the adapter, so appending here followed by
     * notifyDataSetChanged is enough to show a new row.
     */
    private List<MapContentPanelItem> mPanelItems;
    private TextView mListViewHeader;
    private SlidingDrawer mSlidingDrawer;
    private CategoryItemCollectorTask mCollectorTask;
    private boolean mHasWinterContent;
    private BaseMapFragment mMapFragment;
    
    /**
     * One task and container pair per currently selected category, keyed by the category item.
     * Entries are added on selection and removed on unselection; finished tasks stay in the map,
     * cancelled, until their row is unchecked.
     */
    private Map<CategoryItem, MapContentHelperPair> mElementLoaders;
    /**
     * Null means no limit; otherwise only newly added elements inside these bounds reach the
     * cluster engine.
     */
    private LatLngBounds mLimitBounds;
    
    /**
     * Creates the panel only when at least one category id is configured, so with no ids the map
     * gets no panel. Replacing into the map fragment's child fragment manager makes
     * getParentFragment in onCreate return that map fragment.
     */
    public static void initMapContentPanel(BaseMapFragment mapFragment, boolean hasWinterContent)
    {
        String[] categoryIds = AppProperties.getMapContentPanelIds(hasWinterContent);
        
        if (categoryIds != null && categoryIds.length > 0)
        {
            MapContentPanelFragment panelFragment = new MapContentPanelFragment();
            
            Bundle args = new Bundle();
            args.putStringArray(ARG_CATEGORY_IDS, categoryIds);
            args.putBoolean(ARG_HAS_WINTER_CONTENT, hasWinterContent);
            
            panelFragment.setArguments(args);
            
            mapFragment.getChildFragmentManager().beginTransaction().replace(R.id.map_content_panel_fragment_container, panelFragment).commit();
        }
    }
    
    /**
     * Stops at the first task that is both not cancelled and still RUNNING. Cancelled tasks are
     * skipped even if their status has not yet moved on from RUNNING.
     */
    private boolean hasRunningTask()
    {
        boolean runningTask = false;
        
        for (Map.Entry<CategoryItem, MapContentHelperPair> entry : mElementLoaders.entrySet())
        {
            if (!entry.getValue().mElementLoaderTask.isCancelled() && entry.getValue().mElementLoaderTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                Log.e(getClass(), "Task for " + entry.getKey().getName() + " has status running");
                runningTask = true;
                break;
            }
        }
        
        return runningTask;
    }
    
    /**
     * Ignores a listener that is already registered by equals, so a listener is never called twice
     * for one click.
     */
    public void addSelectionListener(MapContentPanelSelectionListener listener)
    {
        if (!mListeners.contains(listener))
        {
            mListeners.add(listener);
        }
    }
    
    public void removeSelectionListener(MapContentPanelSelectionListener listener)
    {
        mListeners.remove(listener);
    }
    
    public boolean hasWinterContent()
    {
        return mHasWinterContent;
    }
    
    /**
     * Cancels every task and empties every container, but leaves the entries in mElementLoaders
     * and the adapter's check states as they were. The spinner is hidden regardless of other work.
     */
    public void clearSelection()
    {
        for (MapContentHelperPair pair : mElementLoaders.values())
        {
            if (pair != null)
            {
                pair.mElementLoaderTask.cancel(false);
                pair.mObjectContainer.removeAll(new HashSet<TourOrPoi>(pair.mObjectContainer.getElements()));
            }
        }
        
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
    }
    
    public void hide()
    {
        mSlidingDrawer.setVisibility(View.GONE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The parent must be a BaseMapFragment, which initMapContentPanel guarantees; any other
        // parent throws a ClassCastException here.
        mMapFragment = (BaseMapFragment) getParentFragment();
        mListeners = new ArrayList<MapContentPanelFragment.MapContentPanelSelectionListener>();
        mPanelItems = new ArrayList<MapContentPanelFragment.MapContentPanelItem>();
        mElementLoaders = new HashMap<CategoryItem, MapContentHelperPair>();
        
        addSelectionListener(new MapContentPanelSelectionListener()
        {
            @Override
            public void onContentUnselected(CategoryItem categoryItem, TreeType treeType)
            {
                // Removing the entry first keeps the cancelled task out of the hasRunningTask
                // check below.
                MapContentHelperPair pair = mElementLoaders.remove(categoryItem);
                
                if (pair != null)
                {
                    pair.mElementLoaderTask.cancel(false);
                    Log.e(getClass(), "Calling removeall of the objectContainer");
                    // A snapshot copy of the current elements is passed, rather than the
                    // container's own collection.
                    pair.mObjectContainer.removeAll(new HashSet<TourOrPoi>(pair.mObjectContainer.getElements()));
                }
                
                // The spinner is turned off only when no other category is still loading.
                if (!hasRunningTask())
                {
                    getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
                }
            }
            
            @Override
            public void onContentSelected(CategoryItem categoryItem, TreeType treeType)
            {
                LoadBundle loadBundle = new LoadBundle();
                loadBundle.setCategoryIds(categoryItem.getIdOrChildIds());
                loadBundle.setTreeType(treeType);
                loadBundle.setMode(LoadBundle.Mode.CATEGORY);
                
                // Condition content is loaded with a fixed two-week time filter; other tree types
                // get no condition filter.
                if (treeType == TreeType.CONDITION)
                {
                    loadBundle.setConditionFilterValue(ConditionFilterView.TimeFilterValue.TWO_WEEKS);
                }
                
                DetailListObjectContainer objectContainer = new DetailListObjectContainer();
                
                // Add the object container to the new loader task
                ElementLoaderTask loaderTask = new ElementLoaderTask(getActivity(), MapContentPanelFragment.this, objectContainer, loadBundle);
                
                // Stored under the category item so onContentUnselected and onTaskPostExecute can
                // find this task and container again.
                mElementLoaders.put(categoryItem, new MapContentHelperPair(loaderTask, objectContainer));
                
                // The task reports back through this fragment's onTaskPreExecute, onTaskUpdated
                // and onTaskPostExecute, because the fragment was passed as its callbacks.
                loaderTask.loadElements();
            }
        });
        
        // Without arguments, neither the adapter nor the collector is created, and the list stays
        // empty.
        if (getArguments() != null)
        {
            mListAdapter = new MapContentPanelListAdapter(getActivity(), mPanelItems);
            mCollectorTask = new CategoryItemCollectorTask(getActivity(), this);
            // Each collected category arrives through onCategoryItemCollected.
            mCollectorTask.runOnThreadPool(getArguments().getStringArray(ARG_CATEGORY_IDS));
            mHasWinterContent = getArguments().getBoolean(ARG_HAS_WINTER_CONTENT);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.e(getClass(), "onCreateView");
        
        return inflater.inflate(R.layout.map_content_panel_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // The drawer belongs to the parent map fragment's layout, not to this fragment's own view,
        // so the parent's view must already exist at this point.
        mSlidingDrawer = (SlidingDrawer) mMapFragment.getView().findViewById(R.id.map_content_panel_drawer);
        mSlidingDrawer.setVisibility(View.VISIBLE);
        
        mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
        {
            @Override
            public void onDrawerOpened()
            {
                // While the drawer is open, the map's own buttons are hidden; closing it brings
                // them back.
                mMapFragment.hideAllButtons();
            }
        });
        
        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
        {
            @Override
            public void onDrawerClosed()
            {
                mMapFragment.showAllButtons();
            }
        });
        
        // The header is kept across view recreation. It is built the first time and rebuilt while
        // it still belongs to an earlier ListView.
        if (mListViewHeader == null || mListViewHeader.getParent() != null)
        {
            mListViewHeader = new TextView(getActivity());
            mListViewHeader.setText(R.string.Zusaetzliche_Inhalte);
            // Gives 10 dp of space below the header text.
            mListViewHeader.setPadding(0, 0, 0, DimensionUtils.dpToPx(getActivity(), 10));
            mListViewHeader.setTextColor(getResources().getColor(R.color.white));
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        Log.e(getClass(), "onResume");
        
        // A header count of zero means the ListView is new, for example after the view was
        // recreated. The adapter is detached first, because header views must be added before an
        // adapter is set on older Android versions. It is then attached again.
        if (getListView().getHeaderViewsCount() == 0)
        {
            if (getListView().getAdapter() != null)
            {
                setListAdapter(null);
            }
            
            // Passing false makes the header non-selectable.
            getListView().addHeaderView(mListViewHeader, null, false);
            
            if (getListView().getAdapter() == null)
            {
                // mListAdapter is null when the fragment had no arguments; in that case the list
                // keeps no adapter.
                setListAdapter(mListAdapter);
            }
        }
        
        adjustLayoutToConfiguration(getResources().getConfiguration());
    }
    
    /**
     * In landscape, the header is visible, the first child of the handle is hidden and the
     * content's first child has no margins. In portrait, the header is INVISIBLE, so it still
     * takes up its space, the handle child is shown, and the content child gets a 65 dp top and
     * bottom margin.
     */
    private void adjustLayoutToConfiguration(Configuration configuration)
    {
        LinearLayout handleLayout = (LinearLayout) mSlidingDrawer.getHandle();
        RelativeLayout relativeLayout = (RelativeLayout) mSlidingDrawer.getContent();
        
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mListViewHeader.setVisibility(View.VISIBLE);
            handleLayout.getChildAt(0).setVisibility(View.GONE);
            
            ((RelativeLayout.LayoutParams) relativeLayout.getChildAt(0).getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        else
        {
            mListViewHeader.setVisibility(View.INVISIBLE);
            handleLayout.getChildAt(0).setVisibility(View.VISIBLE);
            
            int margin = DimensionUtils.dpToPx(getActivity(), 65);
            ((RelativeLayout.LayoutParams) relativeLayout.getChildAt(0).getLayoutParams()).setMargins(0, margin, 0, margin);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // Reapplies the orientation-specific layout immediately, instead of waiting for the next
        // onResume.
        adjustLayoutToConfiguration(newConfig);
        
        Log.e(getClass(), "OnConfigChanged");
    }
    
    /**
     * Geometry is a space-separated list of "lon,lat" pairs. A malformed number throws
     * NumberFormatException. Null removes the limit and turns cluster display back on. Only
     * elements added after this call are filtered; those already in the cluster engine stay where
     * they are.
     */
    public void limitToBounds(String geometry)
    {
        if (geometry == null)
        {
            mLimitBounds = null;
            mMapFragment.getClusterEngine().setShowClustersEnabled(true);
        }
        else
        {
            String[] values = geometry.split(" ");
            
            double earthRadiusInKm = 6371.0;
            double radiusInKm = 50.0;
            
            // Get the angle which corresponds to the circle radius
            double gcRadius = radiusInKm / earthRadiusInKm;
            double gcRadiusDeg = Math.toDegrees(gcRadius);
            
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            
            // Only use some of the points of the geometry
            int step = Math.max(1, values.length / 10);
            
            // split always returns at least one value, so the builder receives at least one pair
            // of points before build.
            for (int i = 0; i < values.length; i = i + step)
            {
                String[] value = values[i].split(",");
                double lon = Double.parseDouble(value[0]);
                double lat = Double.parseDouble(value[1]);
                
                // Longitude degrees shrink with cos(lat), so the east-west offset grows with
                // latitude. At 60°, cos is 0.5, so the offset is about 0.90 degrees instead of
                // 0.45.
                double west = lon - Math.toDegrees(gcRadius / Math.cos(Math.toRadians(lat)));
                double east = lon + Math.toDegrees(gcRadius / Math.cos(Math.toRadians(lat)));
                
                double north = lat + gcRadiusDeg;
                double south = lat - gcRadiusDeg;
                
                // Each sampled point adds a box of about 50 km on each side, and the final bounds
                // enclose all of these boxes.
                builder.include(new LatLng(south, west)).include(new LatLng(north, east));
            }
            
            mLimitBounds = builder.build();
            mMapFragment.getClusterEngine().setShowClustersEnabled(false);
        }
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The header sits at list position 0, so adapter positions are one lower than list
        // positions.
        position--; // -1 because of the header
        
        // The toggle happens before the state is read, so isChecked below is the new state: a
        // first click on a row gives true, and the next one gives false.
        mListAdapter.onItemClicked(position);
        
        boolean isChecked = mListAdapter.isItemChecked(position);
        MapContentPanelItem panelItem = (MapContentPanelItem) mListAdapter.getItem(position);
        
        // Delegate checked / unchecked event to listeners
        for (MapContentPanelSelectionListener listener : mListeners)
        {
            if (listener != null)
            {
                if (isChecked)
                {
                    listener.onContentSelected(panelItem.getCategoryItem(), panelItem.getTreeType());
                } 
                else
                {
                    listener.onContentUnselected(panelItem.getCategoryItem(), panelItem.getTreeType());
                }
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Only a RUNNING collector is cancelled; a collector in any other status is left alone.
        if (mCollectorTask != null && mCollectorTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mCollectorTask.cancel(false);
        }
        
        if (mElementLoaders != null && mElementLoaders.size() > 0)
        {
            for (Map.Entry<CategoryItem, MapContentHelperPair> entry : mElementLoaders.entrySet())
            {
                // Loader tasks are cancelled and the map is cleared, but the containers are not
                // emptied here.
                entry.getValue().mElementLoaderTask.cancel(false);
            }
            
            mElementLoaders.clear();
        }
    }
    
    @Override
    public void onCategoryItemsCollected(CategoryItem[] categoryItems)
    {
        
    }
    
    @Override
    public void onCategoryItemCollected(TreeType treeType, CategoryItem categoryItem)
    {
        // Rows are only ever appended in arrival order, which keeps the position-keyed check
        // states in the adapter pointing at the right items.
        mPanelItems.add(new MapContentPanelItem(categoryItem, treeType));
        
        Log.v(getClass(), "added " + categoryItem.getName());
        
        // The adapter is attached as soon as the first item arrives, if onResume has not done so
        // already.
        if (getListAdapter() == null)
        {
            setListAdapter(mListAdapter);
        }
        
        mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Tracks check state by row position in a SparseBooleanArray rather than on the items, so
     * positions must stay stable for as long as the states are kept.
     */
    public static class MapContentPanelListAdapter extends BaseAdapter
    {
        /**
         * One holder field is shared across calls and reassigned on every getView, so it is only
         * meaningful inside a single call.
         */
        private ViewHolder holder;
        private LayoutInflater mInflater;
        private List<MapContentPanelItem> mElements;
        private ImageLoader mImageLoader;
        private SparseBooleanArray mCheckedItems;
        private CompoundButton.OnCheckedChangeListener mCheckListener;
        
        public MapContentPanelListAdapter(Context context, List<MapContentPanelItem> elements)
        {
            mInflater = LayoutInflater.from(context);
            mElements = elements;
            mImageLoader = ImageLoaderManager.getImageLoaderInstance(context);
            
            mCheckedItems = new SparseBooleanArray();
            
            // The checkbox tag holds the row position, so a change is written back to the matching
            // position.
            mCheckListener = new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
                {
                    int position = (Integer) checkBox.getTag();
                    mCheckedItems.put(position, isChecked);
                }
            };
        }
        
        @Override
        public int getCount()
        {
            return mElements.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return mElements.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        public void onItemClicked(int position)
        {
            // A position that has never been set reads as false, so the first click stores true.
            mCheckedItems.put(position, !mCheckedItems.get(position));
            notifyDataSetChanged();
        }
        
        public boolean isItemChecked(int position)
        {
            return mCheckedItems.get(position);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.map_content_panel_list_item, parent, false);
                
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.map_content_panel_list_item_icon);
                holder.text = (TextView) convertView.findViewById(R.id.map_content_panel_list_item_title);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.map_content_panel_list_item_checkbox);
                
                convertView.setTag(holder);
            }
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            MapContentPanelItem panelItem = mElements.get(position);
            
            // Condition rows show a fixed icon and title instead of the category's name and icon.
            if (panelItem.getTreeType() == TreeType.CONDITION)
            {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.iconnav_btn_aktuelle_bedingung);
                holder.text.setText(R.string.Aktuelle_Bedingungen);
            }
            else
            {
                holder.text.setText(panelItem.getCategoryItem().getName());
                
                if (panelItem.getCategoryItem().hasIconName())
                {
                    // The icon name fills both placeholders of the URL, once as the directory and
                    // once as the file name.
                    mImageLoader.displayImage(String.format("http://icons.example/icons/vendor/%1$s/%1$s.geocontent.png", panelItem.getCategoryItem().getIconName()), holder.icon);
                }
                else 
                {
                    // Fully qualified because the imported ImageLoader name refers to the
                    // Universal Image Loader class.
                    de.mirorix.images.ImageLoader.setImage(holder.icon, R.drawable.iconnav_btn_pois);
                }
            }
            
            // Setup checkbox
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(mCheckedItems.get(position));
            holder.checkBox.setOnCheckedChangeListener(mCheckListener);
            
            return convertView;
        }
        
        private static class ViewHolder
        {
            ImageView icon;
            TextView text;
            CheckBox checkBox;
        }
    }
    
    /**
     * Pairs one category item with the tree type it was collected under; set once in the
     * constructor.
     */
    private static class MapContentPanelItem
    {
        private CategoryItem mCategoryItem;
        private TreeType mTreeType;
        
        public MapContentPanelItem(CategoryItem categoryItem, TreeType treeType)
        {
            mCategoryItem = categoryItem;
            mTreeType = treeType;
        }
        
        public CategoryItem getCategoryItem()
        {
            return mCategoryItem;
        }
        
        public TreeType getTreeType()
        {
            return mTreeType;
        }
    }
    
    /**
     * Keeps a category's loader task together with the container it fills, so both can be
     * cancelled and emptied together.
     */
    private class MapContentHelperPair
    {
        DetailListObjectContainer mObjectContainer;
        ElementLoaderTask mElementLoaderTask;
        
        public MapContentHelperPair(ElementLoaderTask loader, DetailListObjectContainer container)
        {
            mElementLoaderTask = loader;
            mObjectContainer = container;
        }
    }
    
    /**
     * Attached to a container only after its load finishes. Of its callbacks, only the batch-added
     * and batch-removed ones act: they forward elements to the map's cluster engine. Every other
     * callback is empty, and getTabType returns null.
     */
    private class IDetailListFakeFragment implements IDetailListFragment
    {
        @Override
        public void onCategoryObjectsLoaded(List<Category> categories, TreeType treeType)
        {
            
        }
        
        @Override
        public void onDetailListSearchResultCleared(Collection<? extends TourOrPoi> newElements)
        {
            
        }
        
        @Override
        public void onDetailListSearchResult(Collection<? extends TourOrPoi> searchedElements)
        {
            
        }
        
        @Override
        public void onDetailListElementsCleared()
        {
            
        }
        
        @Override
        public void onDetailListElementsRemoved(Collection<? extends TourOrPoi> newElements, Collection<? extends TourOrPoi> removedElements)
        {
            mMapFragment.getClusterEngine().removeClusterables(removedElements);
            updateClusters();
        }
        
        @Override
        public void onDetailListElementsAdded(Collection<? extends TourOrPoi> newElements, Collection<? extends TourOrPoi> oldElements)
        {
            // With a limit set, only elements whose position lies inside mLimitBounds are added.
            // If none of them match, the clusters are not updated.
            if (mLimitBounds != null)
            {
                List<TourOrPoi> limitedElements = new ArrayList<TourOrPoi>();
                
                for (TourOrPoi element : newElements)
                {
                    if (mLimitBounds.contains(element.asLatLng()))
                    {
                        limitedElements.add(element);
                    }
                }
                
                if (limitedElements.size() > 0)
                {
                    mMapFragment.getClusterEngine().addClusterables(limitedElements);
                    updateClusters();
                }
            }
            else
            {
                mMapFragment.getClusterEngine().addClusterables(newElements);
                updateClusters();
            }
        }
        
        @Override
        public void onDetailListElementRemoved(Collection<? extends TourOrPoi> newElements, TourOrPoi removedElement)
        {
            
        }
        
        @Override
        public void onDetailListElementAdded(Collection<? extends TourOrPoi> newElements, TourOrPoi addedElement)
        {
            
        }
        
        @Override
        public void onLoadingCompleted()
        {
            
        }
        
        @Override
        public DetailListTabType getTabType()
        {
            return null;
        }
        
        private void updateClusters()
        {
            // do update clusters on the UIThread
            if (!mMapFragment.isRemoving() && mMapFragment.getActivity() != null && !mMapFragment.getActivity().isFinishing())
            {
                mMapFragment.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mMapFragment.getClusterEngine().updateClusters();
                    }
                });
            }
        }
    }
    
    /**
     * Implemented by any party that wants to react to a row being checked or unchecked.
     */
    public interface MapContentPanelSelectionListener
    {
        void onContentSelected(CategoryItem categoryItem, TreeType treeType);
        
        void onContentUnselected(CategoryItem categoryItem, TreeType treeType);
    }
    
    @Override
    public void onTaskPreExecute(ElementLoaderTask task)
    {
        Log.e(getClass(), "onTaskPreExecute Callback");
        // Turned on at the start of every task; it is turned off only once no task is running any
        // more.
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
    }
    
    @Override
    public void onTaskUpdated(ElementLoaderTask task, boolean isRefreshingMode, String message)
    {
        Log.e(getClass(), "onTaskUpdated Callback" + isRefreshingMode + " " + message);
    }
    
    @Override
    public void onTaskPostExecute(ElementLoaderTask task, int[] resultMessageIds)
    {
        Log.e(getClass(), "onTaskPostExecute Callback " + mElementLoaders.size());
        
        // A cancelled task, for example one whose row was unchecked, does not get a listener
        // attached to its container.
        if (!task.isCancelled())
        {
            for (Map.Entry<CategoryItem, MapContentHelperPair> entry : mElementLoaders.entrySet())
            {
                // Matches the entry by reference, because the map is keyed by category item and
                // not by task.
                if (entry.getValue().mElementLoaderTask == task)
                {
                    entry.getValue().mObjectContainer.addListener(new IDetailListFakeFragment());
                    entry.getValue().mObjectContainer.refreshListeners();
                }
            }
            
            // Cancelling the finished task makes hasRunningTask skip it even if its status still
            // reads RUNNING, so the spinner can be switched off below.
            task.cancel(false);
        }
        
        if (!hasRunningTask())
        {
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
    }
}

/*
 * Drives the action bar's navigation between content fragments, either as tabs or as a drop-down
 * list, chosen by a boolean resource. Items are registered with addABNavigationItem, each a Tab
 * plus a TabListener giving fragment class, tag and arguments, and init then builds the bar from
 * the items marked visible. The item list keeps hidden items too, while bar positions count only
 * visible ones, so toBarPosition and toListIndex convert between the two. The current and previous
 * selections are stored as list indices, updated both by list-mode callbacks and by a built-in
 * global tab listener, and navigateBack returns to the previous one. handleHomeAsUp handles the up
 * button.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Verwaltet die Navigation über Tabs bzw Spinner in der ActionBar
 *
 */
public class ActionBarManager implements ActionBar.OnNavigationListener
{
    /**
     * All items in the order they were added, visible or hidden. mCurrentSelection and
     * mHistorySelection are indices into this list, not bar positions.
     */
    private final List<ActionBarNavigationItem> mABNavigationItems;
    /**
     * Read once from a resource: true gives a drop-down list, false gives tabs. It never changes
     * afterwards.
     */
    private final boolean mSpinnerNavigation;
    private final boolean mShowAppLogo;
    private final Activity mActivity;
    /**
     * -1 until the first selection.
     */
    private int mCurrentSelection = -1;
    /**
     * The selection before the current one; -1 until there have been two selections.
     */
    private int mHistorySelection = -1;
    /**
     * Set by hideNavigation and cleared by showNavigation. While it is true, init leaves the bar
     * in standard mode and containsAndShowsABNavigationItem returns false.
     */
    private boolean mNavigationHidden;
    /**
     * The first entry is always the built-in listener from the constructor; addABNavigationItem
     * attaches each entry to every new item.
     */
    private List<GlobalTabListener> mGlobalTabListeners;
    private int mHomeId;

    /**
     * Konstruktor
     *
     * @param activity
     *            die Activity
     */
    public ActionBarManager(final Activity activity)
    {
        try{
            mHomeId = android.R.id.home;
        }catch(Exception e){
            e.printStackTrace();
            mHomeId = android.R.id.home;
        }

        // Two boolean resources choose the navigation style and whether the app logo is shown.
        mSpinnerNavigation = activity.getResources().getBoolean(R.bool.actionbar_use_spinner_navigation);
        mShowAppLogo = activity.getResources().getBoolean(R.bool.actionbar_show_applogo);
        mNavigationHidden = false;
        mABNavigationItems = new ArrayList<ActionBarManager.ActionBarNavigationItem>();
        mActivity = activity;
        mGlobalTabListeners = new ArrayList<ActionBarManager.GlobalTabListener>();

        // Keeps the selection state current when tabs are used. With tags [a, b, c], choosing "c"
        // after "a" sets the history to 0 and the current selection to 2. An unknown tag makes the
        // current selection -1.
        mGlobalTabListeners.add(new GlobalTabListener(){
            @Override
            public void onTabSelected(String tag) {
                mHistorySelection = mCurrentSelection;
                mCurrentSelection = getFragmentsTags().indexOf(tag);
            }
        });
    }

    /**
     * Startet den Manager
     *
     * @param bar
     *            die Actionbar
     */
    public void init(final ActionBar bar)
    {
        // Navigation nur, wenn wir überhaupt Elemente anzeigen sollen
        if ((mActivity != null) && (mABNavigationItems.size() > 0))
        {

            // Without an activity or without items the navigation mode is left alone, but
            // home-as-up is still enabled below. init runs again after every hide or show of a
            // single item, so it must rebuild the bar from scratch.
            if (mSpinnerNavigation)
            {
                enableSpinnerNavigation(bar);
            }
            else
            {
                enableTabNavigation(bar);
            }
        }

        bar.setDisplayHomeAsUpEnabled(true);
        if(!mShowAppLogo){
            // A drawable of color 0, fully transparent, replaces the logo so nothing shows in its
            // place.
            bar.setLogo(new ColorDrawable(0));
        }

    }

    private void enableTabNavigation(final ActionBar bar)
    {
        // Old tabs go first so that repeated init calls do not add every tab twice.
        bar.removeAllTabs();
        if (mNavigationHidden)
        {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        else
        {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
        // Navigation Items adden
        for (final ActionBarNavigationItem tab : mABNavigationItems)
        {
            if (tab.mVisible)
            {
                bar.addTab(tab.mTab);
            }
        }
    }

    private void enableSpinnerNavigation(final ActionBar bar)
    {
        if (mNavigationHidden)
        {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        else
        {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        }
        final List<String> data = new ArrayList<String>();

        for (final ActionBarNavigationItem tab : mABNavigationItems)
        {
            if (tab.mVisible)
            {
                // The entries are the tab texts of visible items only, so a list position counts
                // visible items and onNavigationItemSelected maps it back with toListIndex.
                data.add(tab.mTab.getText().toString());
            }
        }

        final SpinnerAdapter adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, data);
        // This manager receives the list selections in onNavigationItemSelected.
        bar.setListNavigationCallbacks(adapter, this);
    }

    /**
     * The listener is stored at most once, so items added later get it too, and it is also
     * attached to the TabListener of every item that already exists.
     */
    public void setGlobalTabListener(GlobalTabListener tabListener){
        if(!mGlobalTabListeners.contains(tabListener)){
            mGlobalTabListeners.add(tabListener);
        }
        for(ActionBarNavigationItem abNavItem : mABNavigationItems){
            abNavItem.mTabListener.addGlobalTabListener(tabListener);
        }
    }

    /**
     * Versteckt das Navigationselement
     *
     * @param bar
     *            die ActionBar
     */
    public void hideNavigation(final ActionBar bar)
    {
        // Only the mode changes; items and their visibility flags are kept, and the flag keeps
        // later init calls in standard mode.
        mNavigationHidden = true;
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Macht das Navigationselement sichtbar
     *
     * @param bar
     *            die ActionBar
     */
    public void showNavigation(final ActionBar bar)
    {
        mNavigationHidden = false;
        // Clears the flag and restores the mode that matches the navigation style resource.
        if (mSpinnerNavigation)
        {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        }
        else
        {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
    }

    /**
     * Fügt ein ActionBarNavigationItem hinzu
     *
     * @param tab
     *            sowas wie ein Tab
     * @param tabListener
     *            TabListener mit Fragment zum Tab passend
     */
    public void addABNavigationItem(final ActionBar.Tab tab, final TabListener<?> tabListener)
    {
        // The tab's tag carries the fragment tag. Items start visible and appear on the bar at the
        // next init.
        tab.setTag(tabListener.getFragmentTag());
        final ActionBarNavigationItem abNavigationItem = new ActionBarNavigationItem(tab, tabListener);
        for(GlobalTabListener globalTabListener : mGlobalTabListeners){
            if(globalTabListener != null){
                abNavigationItem.mTabListener.addGlobalTabListener(globalTabListener);
            }
        }

        mABNavigationItems.add(abNavigationItem);
    }

    /**
     * Prüft, ob das gesuchte Element enthalten und verfügbar ist, jedoch nicht zwangsläufig sichtbar
     */
    public boolean containsABNavigationItem(ActionBar bar, String tag)
    {
        // Matches by fragment tag only; visibility and hidden navigation are ignored, unlike
        // containsAndShowsABNavigationItem.
        boolean containsAndShowsItem = false;
        for (final ActionBarNavigationItem navigationItem : mABNavigationItems)
        {
            containsAndShowsItem = navigationItem.mTabListener.getFragmentTag().equals(tag);
            if (containsAndShowsItem)
            {
                break;
            }
        }
        return containsAndShowsItem;
    }

    /**
     * A new list on every call, in the order items were added, so indexOf on it yields an index
     * into mABNavigationItems, hidden items included.
     */
    public List<String> getFragmentsTags(){
        List<String> fragmentTags = new ArrayList<String>();
        for(ActionBarNavigationItem item : mABNavigationItems){
            fragmentTags.add(item.mTabListener.getFragmentTag());
        }
        return fragmentTags;
    }

    public void navigateBack(ActionBar mActionBar) {
        // With items [A visible, B hidden, C visible] and history 2, the bar selects position 1.
        Log.e(getClass(),"NavigateBack(): CurrentSelection=" + mCurrentSelection + " , HistorySelection=" + mHistorySelection);
        // Without any visible history, this falls back to position 0.
        mActionBar.setSelectedNavigationItem(mHistorySelection >= 0 && mABNavigationItems.get(mHistorySelection).mVisible ? toBarPosition(mHistorySelection) : 0);
    }

    /**
     * Prüft, ob das gesuchte Element enthalten und sichtbar ist
     */
    public boolean containsAndShowsABNavigationItem(ActionBar bar, String tag)
    {
        boolean containsAndShowsItem = false;
        // While navigation is hidden this reports false even for visible items.
        if (!mNavigationHidden)
        {
            for (final ActionBarNavigationItem navigationItem : mABNavigationItems)
            {
                if (navigationItem.mVisible)
                {
                    containsAndShowsItem = navigationItem.mTabListener.getFragmentTag().equals(tag);
                    if (containsAndShowsItem)
                    {
                        break;
                    }
                }
            }
        }
        return containsAndShowsItem;
    }

    /**
     * Versteckt das gesuchte Element
     */
    public void hideABNavigationItem(ActionBar bar, String tag)
    {
        // Only the first item with the tag is changed, and init then rebuilds the tabs or the list
        // without it. An unknown tag changes nothing but still rebuilds the bar.
        for (final ActionBarNavigationItem navigationItem : mABNavigationItems)
        {
            if (navigationItem.mTabListener.getFragmentTag().equals(tag))
            {
                navigationItem.mVisible = false;
                break;
            }
        }
        init(bar);

    }

    /**
     * Macht das gesuchte Element Sichtbar
     */
    public void showABNavigationItem(ActionBar bar, String tag)
    {
        // Marks the first item with the tag visible and rebuilds the bar so it appears again.
        for (final ActionBarNavigationItem navigationItem : mABNavigationItems)
        {
            if (navigationItem.mTabListener.getFragmentTag().equals(tag))
            {
                navigationItem.mVisible = true;
                break;
            }
        }
        init(bar);
    }

    /**
     * Setzt den Fokus auf das gesuchte Element
     */
    public void selectNavigationItem(ActionBar bar, String tag)
    {
        // i counts only visible items, because the bar's positions skip hidden ones. A hidden item
        // that matches is not selected.
        int i = 0;
        for (final ActionBarNavigationItem navigationItem : mABNavigationItems)
        {
            if (navigationItem.mVisible && navigationItem.mTabListener.getFragmentTag().equals(tag))
            {
                // The loop does not stop here, so if several visible items share the tag, the last
                // one stays selected.
                bar.setSelectedNavigationItem(i);
            }
            if (navigationItem.mVisible)
            {
                i++;
            }
        }
    }

    /**
     * Counts the visible items before the given index. With visibility [true, false, true, true],
     * index 3 gives position 2. The item at the index itself may be hidden.
     */
    private int toBarPosition(final int index)
    {
        int position = 0;
        for (int i = 0; i < index; i++)
        {
            if (mABNavigationItems.get(i).mVisible)
            {
                position++;
            }
        }
        return position;
    }

    /**
     * The inverse of toBarPosition: with visibility [true, false, true], position 1 gives index 2.
     * A position beyond the visible count is returned unchanged.
     */
    private int toListIndex(final int position)
    {
        int visible = 0;
        for (int i = 0; i < mABNavigationItems.size(); i++)
        {
            if (mABNavigationItems.get(i).mVisible)
            {
                if (visible == position)
                {
                    return i;
                }
                visible++;
            }
        }
        return position;
    }

    /**
     * Pairs a tab with its TabListener. The constructor wires the listener to the tab, so
     * selecting the tab reaches it, and every item starts visible.
     */
    private class ActionBarNavigationItem
    {
        private ActionBar.Tab mTab;
        private TabListener<?> mTabListener;
        private boolean mVisible;

        public ActionBarNavigationItem(final ActionBar.Tab tab, final TabListener<?> tabListener)
        {
            mTab = tab;
            mTabListener = tabListener;
            mTab.setTabListener(mTabListener);
            mVisible = true;
        }

    }

    @Override
    public boolean onNavigationItemSelected(final int itemPosition, final long itemId)
    {

        FragmentManager mFragMan;
        FragmentTransaction mFragTransaction;
        Fragment mFrag;

        /*
         * Den TabListener finden! Die TabListener wurden den ANI Objekten mit
         * Fragmenten hinzugefügt und enthalten der Fragment
         */
        mFragMan = ((SherlockFragmentActivity)mActivity).getSupportFragmentManager();
        // The whole switch runs in one transaction: the previous fragment is detached, then the
        // new one is attached or created. Detaching rather than removing keeps the fragment in the
        // manager so a later selection can attach it again.
        mFragTransaction = mFragMan.beginTransaction();

        // itemPosition counts visible items only and is converted to an index into
        // mABNavigationItems, which also holds hidden items. mCurrentSelection is already such an
        // index.
        if (mCurrentSelection != -1)
        {
            final TabListener<?> listener = mABNavigationItems.get(mCurrentSelection).mTabListener;
            if (listener.getFragment() != null)
            {
                mFragTransaction.detach(listener.getFragment());
            }
        }

        final int index = toListIndex(itemPosition);
        final TabListener<?> listener = mABNavigationItems.get(index).mTabListener;

        // Check if fragment exists
        if (listener.getFragment() == null)
        {
            // Create fragment
            mFrag = Fragment.instantiate(mActivity, listener.getFragmentClass().getName(),listener.getFragmentArgs());
            // Add it to the transaction and our listener
            mFragTransaction.add(R.id.realtabcontent, mFrag, listener.getFragmentTag());
            // Storing the new fragment in its listener makes the next selection of this item
            // attach it instead of creating another.
            listener.setFragment(mFrag);
        }
        else
        {
            // Attach
            mFragTransaction.attach(listener.getFragment());
        }

        mFragTransaction.commit();

        // History moves only after the commit. Choosing the same item twice makes the history
        // equal to the current selection.
        mHistorySelection = mCurrentSelection;
        mCurrentSelection = index;

        Log.e(
                getClass(), "CurrentSelection=" + mCurrentSelection
                        + " , HistorySelection=" + mHistorySelection);
        return true;
    }

    public int getHomeId()
    {
        return mHomeId;
    }

    /**
     * Receives the fragment tag of a selected tab.
     */
    public interface GlobalTabListener {
        void onTabSelected(String tag);
    }

    /**
     * Returns false for any item other than home so the caller can handle it. A pending back stack
     * entry is popped first; only when there is none does the activity finish.
     */
    public boolean handleHomeAsUp(MenuItem item) {
        if(item.getItemId() == getHomeId())
        {
            if(mActivity instanceof SherlockFragmentActivity){
                FragmentManager fm = ((SherlockFragmentActivity)mActivity).getSupportFragmentManager();
                // Pop the backstack
                if (fm.getBackStackEntryCount() > 0)
                {
                    fm.popBackStack();
                    return true;
                }
            }
            // A launch with data that lacks the mirorixIntentFilter extra opens MainActivity
            // before finishing, so up leads back into the app.
            if (mActivity.getIntent().getData() != null && !mActivity.getIntent().getBooleanExtra("mirorixIntentFilter", false))
            {
                Intent upIntent = new Intent(mActivity, MainActivity.class);
                // If MainActivity already runs in this task, the activities above it are closed
                // instead of a new copy being stacked.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(upIntent);
            }
            mActivity.finish();
            return true;
        }

         return false;
    }

}

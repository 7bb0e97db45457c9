/*
 * Shows the category choice as a selection view and opens the region chooser from a second view.
 * The choice list holds the leaves of the category tree for mTreeType, and each item's URI ends in
 * the leaf id. A pick is turned back into that id and passed to whatSelected. Selections given as
 * arguments are preselected by matching both title and id. The OK button calls find(null), so the
 * search is by category and region only.
 */
package de.mirorix.uifilter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV2;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;
import de.mirorix.views.ADACSelectionButton;
import de.mirorix.views.ADACSelectionView;
import de.mirorix.views.ADACTextButton;

import java.util.List;
import java.util.Locale;

public class ADACWWFilterFragment extends WWFilterFragmentBase implements ADACSelectionButton.ADACSelectionButtonListener {
    private ADACSelectionView mViewWhat;
    private ADACSelectionView mViewWhere;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Landscape gets its own background colour; portrait keeps whatever the layout defines.
        View view = inflater.inflate(R.layout.fragment_adac_ww_filter, container, false);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setBackgroundResource(R.color.landscape_background_color);
        }

        mViewWhat = (ADACSelectionView) view.findViewById(R.id.fragment_adac_ww_filter_what);
        // The menu must be built and set before setWhatPreSelection runs, because the preselection
        // index counts positions in this same menu.
        NavigationItem categoryTreeMenu = createTreeNavigationMenu(mTreeType);
        mViewWhat.setNavigationMenu(categoryTreeMenu);
        mViewWhat.addSelectionListener(this);
        setWhatPreSelection(categoryTreeMenu);

        mViewWhere = (ADACSelectionView) view.findViewById(R.id.fragment_adac_ww_filter_where);
        mViewWhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                where();
            }
        });
        // Shows either the region name passed in as an argument or the default prompt.
        updateUI();

        ADACTextButton buttonOk = (ADACTextButton) view.findViewById(R.id.fragment_adac_ww_filter_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null because this layout has no text field, so find never uses object-id
                // mode here.
                find(null);
            }
        });

        return view;
    }

    /**
     * Tries to find the correct preselection for the What button.
     */
    private void setWhatPreSelection(NavigationItem menu) {
        if ((mSelectedCategoryIds != null) && (mSelectedCategoryName != null)) {
            int i = 0;
            for (NavigationItem item : menu.asList()) {
                if (item.getTitle().equals(mSelectedCategoryName)) {
                    String itemCategoryIds = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
                    if ((itemCategoryIds.equals(mSelectedCategoryIds))) {
                        mViewWhat.setSelectedItemIndex(i);
                        return;
                    }
                }
                i++;
            }
        }
        mViewWhat.setSelectedItemIndex(0);
    }

    /**
     * Builds the menu for the What selection from the leaves of the category tree.
     */
    private NavigationItem createTreeNavigationMenu(TreeType treeType) {
        // Both the root and the menu size come from the leaves only, so inner category nodes never
        // appear as choices.
        CategoryItem categoryTree = OAApiV2.instance(getActivity()).getCategoryTree(getActivity(), treeType);
        List<CategoryItem> leaves = CategoryItem.getLeaves(categoryTree);

        Log.e(getClass(), leaves.size() + " leaves");

        NavigationItem result = new NavigationItem("Tours", "submenu://" + leaves.size());
        for (CategoryItem child : leaves) {
            Log.e(getClass(), "Child: " + child.getName() + " " + child.getIconName());

            String uri = String.format("shortcut://%s/%s", treeType.name().toLowerCase(Locale.GERMAN), child.getId());
            NavigationItem item;

            if (child.hasIconName()) {
                // The icon name gets the "icon-hires-" prefix; leaves without one get an item with
                // no icon.
                item = new NavigationItem(child.getName(), uri, "icon-hires-".concat(child.getIconName()));
            } else {
                item = new NavigationItem(child.getName(), uri);
            }
            result.addNavigationItem(item);
        }

        return result;
    }

    @Override
    public void reset() {
        // The base reset clears the state and calls listeners but does not move the selection
        // view, so the view is set back to the first item here.
        super.reset();
        mViewWhat.setSelectedItemIndex(0);
    }

    @Override
    public void updateUI() {
        // updateUI is called from whatSelected and whereSelected. Those calls can come before
        // onCreateView has assigned mViewWhere.
        if (mViewWhere != null) {
            // The region text is shown only when both id and name are set.
            if ((mSelectedRegionName != null) && (mSelectedRegionId != null)) {
                mViewWhere.setSelectionText(mSelectedRegionName);
            } else {
                mViewWhere.setSelectionText(getString(R.string.Region_waehlen));
            }
        }
    }

    @Override
    public void onSelected(int index, NavigationItem selectedItem) {
        Log.e(getClass(), "Index: " + index + ". Item: " + selectedItem.getTitle());

        whatSelected(selectedItem.getUri().substring(selectedItem.getUri().lastIndexOf('/') + 1), selectedItem.getTitle());
    }
}

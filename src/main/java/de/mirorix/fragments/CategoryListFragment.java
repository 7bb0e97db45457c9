/*
 * Shows category names taken from the fragment arguments and reports the tapped category's id and
 * name to the hosting activity, which must implement ICategoryChooserListener. The arguments
 * provide the action bar title under "header" and two parallel string lists, "categoryIds" and
 * "categoryNames", in which position i of both describes the same category.
 */
package de.mirorix.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.adapters.DefaultListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.DimensionUtils;

import java.util.Vector;

/**
 * Diese Klasse stellt kategorien da
 * Auf diese Kategorien kann der benutzter Klicken und somit eine Kategorie wählen
 */

public class CategoryListFragment extends SherlockFragment{

    public interface ICategoryChooserListener{
        void onSelectCategoryRequest(String catId, String catName);
    }

    private ListView mListView;
    /**
     * Filled in onActivityCreated in the same order as the names, so a list position indexes both
     * vectors.
     */
    private final Vector<String> mCategoryNameList = new Vector<String>();
    private final Vector<String> mCategoryIdList = new Vector<String>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // The arguments are required; this code reads them without a null check.
        String header = bundle.getString("header");
        getSherlockActivity().getSupportActionBar().setTitle(header);

        mListView = (ListView)inflater.inflate(R.layout.navigation_list_fragment, container, false);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.table_divider_color_submenu)));
        // One dp is converted to pixels for the screen's density.
        mListView.setDividerHeight(DimensionUtils.dpToPx(getActivity(), 1));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String id = mCategoryIdList.get(position);
                String name = mCategoryNameList.get(position);
                ((ICategoryChooserListener)getActivity()).onSelectCategoryRequest(id, name);
            }
        });
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
          
        Bundle bundle = getArguments();
        
        // Both lists are cleared before filling so that calling this again does not append a
        // second copy.
        mCategoryIdList.clear();
        mCategoryIdList.addAll(bundle.getStringArrayList("categoryIds"));
        mCategoryNameList.clear();
        mCategoryNameList.addAll(bundle.getStringArrayList("categoryNames"));
        
        DefaultListAdapter adapter = new DefaultListAdapter(getActivity(),mCategoryNameList);
        mListView.setAdapter(adapter);
    }
}

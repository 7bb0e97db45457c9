/*
 * Looks up category items by id across several category trees, reporting each match as it is found
 * and then all matches together at the end. Trees are searched in a fixed order (hut, ski resort,
 * POI, optionally condition, then top tip), first from local data only and then without that
 * restriction. A found id leaves the search list, so later trees are not searched for it. The
 * condition tree, when requested, is reported whole instead of being searched for ids.
 */
package de.mirorix.utils;

import android.content.Context;

import de.mirorix.api.OAApiV2;
import de.mirorix.application.AppProperties;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CategoryItemCollectorTask extends AsynchronousTask<String, Object, CategoryItem[]> {

    /**
     * One callback fires per match with its tree type, and one fires with the whole result array,
     * which is skipped when that array is empty.
     */
    public interface CategoryItemCollectorListener {
        public void onCategoryItemsCollected(CategoryItem[] categoryItems);

        public void onCategoryItemCollected(TreeType tree, CategoryItem item);
    }

    private Context                     mContext;
    private CategoryItemCollectorListener mListener;

    public CategoryItemCollectorTask(Context context, CategoryItemCollectorListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected CategoryItem[] doInBackground(String... params) {
        List<CategoryItem> items = new ArrayList<CategoryItem>();
        OAApiV2 api = OAApiV2.instance(mContext);

        // Copied into an ArrayList because matched ids are removed while iterating, which the
        // fixed-size list from Arrays.asList would reject.
        List<String> ids = new ArrayList<String>(Arrays.asList(params));
        List<TreeType> treeTypes = new ArrayList<TreeType>();
        treeTypes.add(TreeType.HUT);
        treeTypes.add(TreeType.SKIRESORT);
        treeTypes.add(TreeType.POI);
        // The "conditions" entry is a marker, not an id: it only switches on the condition tree
        // and is removed so no tree is searched for it. Example: ids ["a", "conditions"] with
        // conditions enabled give five trees and the id list ["a"].
        if (AppProperties.hasConditions() && ids.contains("conditions") ) {
            treeTypes.add(TreeType.CONDITION);
            ids.remove("conditions");
        }
        treeTypes.add(TreeType.TOPTIP);

        boolean searchLocalOnly = true;
        // Two passes: the first with local data only, the second without that restriction. A tree
        // found in the first pass is removed; one not stored locally is loaded in the second.
        for (int i = 0; i < 2; i++) {
            Iterator<TreeType> treeIterator = treeTypes.iterator();
            while (treeIterator.hasNext() && !this.isCancelled()) {
                TreeType treeType = treeIterator.next();
                Log.e(getClass(), "Looking for ids in tree " + treeType.name());
                CategoryItem tree = api.getCategoryTree(mContext, treeType, searchLocalOnly);
                // A tree that is null in both passes is skipped, and ids that only it could hold
                // stay unmatched.
                if (tree == null) {
                    Log.e(getClass(), treeType.name() + " was null");
                } else {
                    // The condition tree contributes its root item directly, without looking at
                    // the ids.
                    if (treeType == TreeType.CONDITION) {
                        items.add(tree);
                        publishProgress(treeType, tree);
                    } else {
                        Iterator<String> iterator = ids.iterator();
                        while (iterator.hasNext() && !this.isCancelled()) {
                            String id = iterator.next();
                            CategoryItem item = tree.findById(id);
                            if (item != null) {
                                Log.e(getClass(), "found " + id + " in tree " + treeType.name());
                                items.add(item);
                                iterator.remove();
                                publishProgress(treeType, item);
                            } else {
                                Log.e(getClass(), id + " not contained in tree " + treeType.name());
                            }
                        }
                    }
                    treeIterator.remove();
                }
            }
            searchLocalOnly = false;
        }

        return items.toArray(new CategoryItem[items.size()]);
    }

    @Override
    public void onProgressUpdate(Object... items) {
        // The payload is the (tree type, item) pair published in doInBackground; shorter payloads
        // are ignored.
        if (this.mListener != null && items.length > 1) {
            this.mListener.onCategoryItemCollected((TreeType)items[0], (CategoryItem)items[1]);
        }

    }

    @Override
    public void onPostExecute(CategoryItem[] items) {
        // An empty result produces no final callback.
        if (this.mListener != null && items.length > 0) {
            this.mListener.onCategoryItemsCollected(items);
        }
    }

}

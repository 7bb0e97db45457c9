package de.mirorix.community;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ScrollView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.views.NamedItemsView;

import java.util.Vector;

/**
 * A dialog that offers the children of a Property tree for choice: one row per child, with the
 * child's text. A child with children of its own opens them in the dialog, one level down; a
 * child without children is the choice: the listener gets it as a NamedItem with the child's id
 * and text, and the dialog closes.
 */
public class SelectPropertyDialog {

    /**
     * Told of the chosen entry.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(NamedItemsView.NamedItem item);
    }

    private final Context mContext;
    private final int mTitleResId;
    private OnItemSelectedListener mListener;
    private AlertDialog mDialog;

    /**
     * @param titleResId the title of the dialog's first level
     */
    public SelectPropertyDialog(Context context, int titleResId) {
        mContext = context;
        mTitleResId = titleResId;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Shows the children of the property for choice; shows nothing when it has none.
     */
    public void selectItem(Property property) {
        show(property, mContext.getString(mTitleResId));
    }

    private void show(Property property, String title) {
        // A null property or one without children opens no dialog, and the listener is not told
        // either.
        if (property == null || property.getChildren().isEmpty()) {
            return;
        }
        final Vector<NamedItemsView.NamedItem> items = new Vector<NamedItemsView.NamedItem>();
        for (Property child : property.getChildren()) {
            items.add(new NamedItemsView.NamedItem(child.getId(), child.getText()));
        }
        // A final copy for the click listener, which may only use final locals.
        final Property parent = property;
        NamedItemsView itemsView = new NamedItemsView(mContext);
        itemsView.setElements(items, new NamedItemsView.OnItemClickListener() {
            @Override
            public void onItemClick(NamedItemsView.NamedItem item) {
                // items was filled in the order of the children, so an item's index in items is
                // the index of its property.
                Property chosen = parent.getChildren().get(items.indexOf(item));
                // Closed before show() runs again, because show() replaces mDialog; closing
                // afterwards would close the next level's dialog.
                dismiss();
                if (!chosen.getChildren().isEmpty()) {
                    show(chosen, chosen.getText());
                } else if (mListener != null) {
                    mListener.onItemSelected(item);
                }
            }
        });
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(itemsView);
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(scrollView)
                .setNegativeButton(R.string.Abbrechen, null)
                .create();
        mDialog.show();
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Forgotten either way, so a later dismiss() finds no dialog.
        mDialog = null;
    }
}

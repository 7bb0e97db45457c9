/*
 * Loads the user's current values into the form on first creation; after recreation it takes the
 * chosen ids from saved state instead. The sports and qualification rows read the trees from
 * UserData, load any tree that is still null, and redraw their sub texts when a load reports back.
 * Each pick in SelectPropertyDialog toggles an id in one of the two lists. save sends the fields
 * and lists as an EditProfile and closes the screen only on the success message.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.views.ListButton;
import de.mirorix.views.NamedItemsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes the profile of the logged-in user (EditProfile): first and last name, a text about the
 * user and the favoured sports and outdoor qualifications, each picked from the community's tree
 * (a picked entry is added, an entry picked again is removed).
 */
public class EditProfileFragment extends CommunityFragment {

    /**
     * Saved-state keys for the two id lists; the text fields are not written to state here.
     */
    private static final String KEY_SPORTS = "favouredSports";
    private static final String KEY_QUALIFICATIONS = "outdoorQualifications";

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mAbout;
    private ListButton mSportsButton;
    private ListButton mQualificationsButton;
    /**
     * The working lists of chosen ids. choose edits them in place and save sends them as they are.
     */
    private ArrayList<Integer> mFavouredSports;
    private ArrayList<Integer> mOutdoorQualifications;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_edit_profile, container, false);

        mFirstName = (EditText) view.findViewById(R.id.community_edit_profile_first_name);
        mLastName = (EditText) view.findViewById(R.id.community_edit_profile_last_name);
        mAbout = (EditText) view.findViewById(R.id.community_edit_profile_about);
        mSportsButton = (ListButton) view.findViewById(R.id.community_edit_profile_sports);
        mQualificationsButton = (ListButton) view.findViewById(R.id.community_edit_profile_qualifications);

        // With no user, the fields stay empty and both lists start empty.
        UserData.User user = UserData.getUser();
        if (savedInstanceState != null) {
            mFavouredSports = savedInstanceState.getIntegerArrayList(KEY_SPORTS);
            mOutdoorQualifications = savedInstanceState.getIntegerArrayList(KEY_QUALIFICATIONS);
        } else {
            if (user != null) {
                mFirstName.setText(user.getFirstName());
                mLastName.setText(user.getLastName());
                mAbout.setText(user.getAbout());
            }
            // Copies, so toggling ids does not change the lists held by UserData's user.
            mFavouredSports = copy(user != null ? user.getFavouredSports() : null);
            mOutdoorQualifications = copy(user != null ? user.getOutdoorQualifications() : null);
        }

        mSportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(UserData.getFavouredSports(), R.string.Bevorzugte_Sportarten, mFavouredSports);
            }
        });
        mQualificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(UserData.getOutdoorQualifications(), R.string.Outdoor_Qualifikationen, mOutdoorQualifications);
            }
        });
        ((Button) view.findViewById(R.id.community_edit_profile_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Until a tree arrives, updateChoices shows the chosen ids as plain numbers.
        loadTrees();
        updateChoices();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList(KEY_SPORTS, mFavouredSports);
        outState.putIntegerArrayList(KEY_QUALIFICATIONS, mOutdoorQualifications);
    }

    private static ArrayList<Integer> copy(List<Integer> ids) {
        return ids != null ? new ArrayList<Integer>(ids) : new ArrayList<Integer>();
    }

    /**
     * Loads the trees of favoured sports and outdoor qualifications when they are not there yet.
     */
    private void loadTrees() {
        CommunityActivity activity = (CommunityActivity) getActivity();
        // One listener serves both loads; it ignores the message and only redraws the rows.
        ApiRequestTask.IMessageListener listener = new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                updateChoices();
            }
        };
        if (UserData.getFavouredSports() == null) {
            activity.createTask(listener, 0).loadFavouredSportsTree();
        }
        if (UserData.getOutdoorQualifications() == null) {
            activity.createTask(listener, 0).loadOutdoorQualificationsTree();
        }
    }

    /**
     * Offers the tree for choice; the chosen entry is added to the ids, or removed when it is
     * there.
     */
    private void choose(Property tree, int titleResId, final List<Integer> ids) {
        SelectPropertyDialog dialog = new SelectPropertyDialog(getActivity(), titleResId);
        dialog.setOnItemSelectedListener(new SelectPropertyDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(NamedItemsView.NamedItem item) {
                // Boxing matters: remove(Integer) removes by value, while an int would be taken as
                // a list index.
                Integer id = Integer.valueOf(item.getId());
                // Toggles the id: with [3, 7], picking 7 gives [3], and picking 5 gives [3, 5].
                if (!ids.remove(id)) {
                    ids.add(id);
                }
                updateChoices();
            }
        });
        dialog.selectItem(tree);
    }

    private void updateChoices() {
        // A load can report back after the view is gone; the row fields then no longer belong to a
        // shown view.
        if (getView() == null) {
            return;
        }
        mSportsButton.setSubText(describe(UserData.getFavouredSports(), mFavouredSports));
        mQualificationsButton.setSubText(describe(UserData.getOutdoorQualifications(), mOutdoorQualifications));
    }

    /**
     * @return the names of the chosen entries of the tree, comma separated; "Keine Auswahl" for
     *         none
     */
    private String describe(Property tree, List<Integer> ids) {
        // An empty list shows "Keine Auswahl" even before the tree is loaded.
        if (ids.isEmpty()) {
            return getString(R.string.Keine_Auswahl);
        }
        StringBuilder names = new StringBuilder();
        for (Integer id : ids) {
            // A missing tree or an unknown id falls back to the id itself; e.g. ids [3, 12] with
            // only 3 in the tree give "name of 3, 12".
            Property node = tree != null ? find(tree, id) : null;
            names.append(names.length() > 0 ? ", " : "").append(node != null ? node.getText() : String.valueOf(id));
        }
        return names.toString();
    }

    /**
     * Searches depth first and returns the first match in pre-order; the node passed in is never
     * compared itself.
     */
    private static Property find(Property node, int id) {
        for (Property child : node.getChildren()) {
            if (child.getId() == id) {
                return child;
            }
            Property found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void save() {
        final CommunityActivity activity = (CommunityActivity) getActivity();
        // The id lists are passed without copying.
        EditProfile profile = new EditProfile(CommunityActivity.textOf(mFirstName), CommunityActivity.textOf(mLastName),
                CommunityActivity.textOf(mAbout), mFavouredSports, mOutdoorQualifications);
        activity.createTask(new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                activity.showMessage(message);
                // Compares by identity with the success constant; any other message is shown while
                // the screen stays open for another try.
                if (message == CommunityMessage.UPDATE_PROFILE_SUCCESS) {
                    activity.closeScreen();
                }
            }
        }, R.string._Bitte_warten___).updateProfile(profile);
    }
}

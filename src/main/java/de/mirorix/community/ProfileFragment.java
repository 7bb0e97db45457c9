/*
 * Builds the logged-in user's profile screen and fills it from UserData each time it resumes.
 * Every action is handed to the owning CommunityActivity. The own-content buttons show a blocking
 * progress dialog and load the content through CommunityAccess, then open DetailListTabActivity on
 * the matching favourites category. Newsletter changes and profile image deletion run as API
 * tasks, and each task's answer refreshes the screen. updateUI is the one place that maps user
 * data to views. The host must be a CommunityActivity, because community() casts getActivity().
 */
package de.mirorix.community;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.application.AppProperties;
import de.mirorix.objects.TreeType;
import de.mirorix.views.ListButton;
import de.mirorix.views.Switch;

/**
 * The profile of the logged-in user: who is logged in, the own tours, comments and current
 * conditions (loaded from the community into their favourites lists and shown in the object
 * list), the newsletter, the profile and password changes, the profile image and the logout.
 */
public class ProfileFragment extends CommunityFragment {

    private TextView mUserText;
    private TextView mNameText;
    private ListButton mOwnTours;
    private ListButton mOwnComments;
    private ListButton mOwnConditions;
    private ListButton mDeleteImage;
    private Switch mNewsletter;
    /**
     * Dialog of a running own-content load, or null when none is running; onDestroyView dismisses
     * it so it does not outlive the view.
     */
    private ProgressDialog mProgress;

    /**
     * Kept as a field so updateUI can detach and reattach this same listener around its own
     * setChecked call.
     */
    private final CompoundButton.OnCheckedChangeListener mNewsletterListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            subscribeNewsletter(isChecked);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_profile, container, false);

        mUserText = (TextView) view.findViewById(R.id.community_profile_user);
        mNameText = (TextView) view.findViewById(R.id.community_profile_name);
        mOwnTours = (ListButton) view.findViewById(R.id.community_profile_own_tours);
        mOwnComments = (ListButton) view.findViewById(R.id.community_profile_own_comments);
        mOwnConditions = (ListButton) view.findViewById(R.id.community_profile_own_conditions);
        mDeleteImage = (ListButton) view.findViewById(R.id.community_profile_delete_image);
        mNewsletter = (Switch) view.findViewById(R.id.community_profile_newsletter);

        // Each of the three buttons only passes its FavoriteCategory, and that category decides
        // which favourites list is opened after loading.
        mOwnTours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOwnContent(FavoriteCategory.MYTOURS);
            }
        });
        mOwnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOwnContent(FavoriteCategory.MYCOMMENTS);
            }
        });
        mOwnConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOwnContent(FavoriteCategory.MYCONDITIONS);
            }
        });
        ((ListButton) view.findViewById(R.id.community_profile_edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                community().showScreen(new EditProfileFragment(), true);
            }
        });
        ((ListButton) view.findViewById(R.id.community_profile_change_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                community().showScreen(PasswordFragment.newInstance(PasswordFragment.MODE_CHANGE, null), true);
            }
        });
        mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askToDeleteProfileImage();
            }
        });
        ((ListButton) view.findViewById(R.id.community_profile_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                community().logout();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the screen in step with UserData whenever it becomes
        // visible again, for example after returning from the edit screen.
        updateUI();
    }

    @Override
    public void onDestroyView() {
        // A ProgressDialog belongs to the activity's window, so one still showing when the
        // fragment's view goes away would stay on screen with nothing left to close it.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        super.onDestroyView();
    }

    private CommunityActivity community() {
        // Fails with a ClassCastException in any other host, and returns null while the fragment
        // is detached.
        return (CommunityActivity) getActivity();
    }

    /**
     * Shows the details of the user as far as they are loaded.
     */
    private void updateUI() {
        // A task's answer can arrive after the view is gone; the view fields would then point at
        // stale views, so nothing is updated.
        if (getView() == null) {
            return;
        }
        UserData.User user = UserData.getUser();
        // A missing user or user name gives an empty string, so the logged-in text is still
        // formatted rather than showing null.
        String userName = user != null && user.getUsername() != null ? user.getUsername() : "";
        mUserText.setText(getString(R.string.Angemeldet_als__s, userName));
        // With only a first name set this builds "first " and trim drops the blank; with neither
        // name it builds " ", which trims to "" and hides the name row below.
        String name = user == null ? "" : ((user.getFirstName() != null ? user.getFirstName() : "") + " "
                + (user.getLastName() != null ? user.getLastName() : "")).trim();
        mNameText.setText(name);
        mNameText.setVisibility(name.length() > 0 ? View.VISIBLE : View.GONE);

        // -1 stands for "no user", and countText then leaves the count off instead of showing a
        // zero.
        mOwnTours.setText(countText(R.string.Eigene_Touren, user != null ? user.getToursCount() : -1));
        mOwnComments.setText(countText(R.string.Eigene_Kommentare, user != null ? user.getCommentsCount() : -1));
        mOwnConditions.setText(countText(R.string.Eigene_aktuelle_Bedingungen, user != null ? user.getConditionsCount() : -1));
        // The conditions row depends on the app's properties, not on the user, and is hidden in
        // apps without conditions.
        mOwnConditions.setVisibility(AppProperties.hasConditions() ? View.VISIBLE : View.GONE);
        mDeleteImage.setVisibility(user != null && user.getProfileImageId() != null ? View.VISIBLE : View.GONE);

        // Without removing the listener, setChecked would call subscribeNewsletter with the loaded
        // value and send a request on every refresh. Because that task's answer calls updateUI
        // again, this would repeat.
        mNewsletter.setOnCheckedChangeListener(null);
        mNewsletter.setChecked(user != null && user.getNewsletter());
        mNewsletter.setOnCheckedChangeListener(mNewsletterListener);
    }

    private String countText(int resId, int count) {
        // For example, count 3 gives "label (3)" and count 0 gives "label (0)"; any negative count
        // gives the label alone.
        return count >= 0 ? getString(resId) + " (" + count + ")" : getString(resId);
    }

    /**
     * Loads the own tours, comments and conditions from the community into their lists and shows
     * the list asked for.
     */
    private void showOwnContent(final FavoriteCategory category) {
        final CommunityActivity activity = community();
        // Indeterminate and not cancelable, so the user cannot dismiss it and start a second load
        // while one is running.
        mProgress = ProgressDialog.show(activity, "", getString(R.string._Wird_geladen_____), true, false);
        // the chain of CommunityAccess may answer on a background thread
        CommunityAccess.loadOwnContent(activity, new CommunityAccess.IContentLoadingListener() {
            @Override
            public void onContentLoaded() {
                // Works through the activity captured at click time, so the callback does not
                // depend on the fragment still being attached when the answer comes.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        // Favourites mode together with the category's identifier as categoryName
                        // selects the loaded list; the tree type is always POI.
                        Intent intent = new Intent(activity, DetailListTabActivity.class);
                        intent.putExtra(AppProperties.ACTIVITY_MODE_KEY, DetailListTabActivity.MODE_FAVORITES);
                        intent.putExtra("headerText", category.getFriendlyName());
                        intent.putExtra("treeType", TreeType.POI.name());
                        intent.putExtra("categoryName", category.getIdentifier());
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onLoadingFailed(final int messageIdentifier) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        activity.showMessage(messageIdentifier);
                    }
                });
            }
        });
    }

    private void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        // Reset to null so a later dismissProgress or onDestroyView does not act on a finished
        // dialog.
        mProgress = null;
    }

    private void subscribeNewsletter(boolean subscribe) {
        final CommunityActivity activity = community();
        // The task shows the given wait text while it runs; its single answer comes back through
        // onMessageOccurred.
        activity.createTask(new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                activity.showMessage(message);
                // shows the state of the answer: unchanged when it failed
                updateUI();
            }
        }, R.string._Bitte_warten___).subscribeNewsletter(subscribe);
    }

    private void askToDeleteProfileImage() {
        final CommunityActivity activity = community();
        // Deletion starts only after "Ja"; "Nein" has no listener and just closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.Soll_das_Profilbild_wirklich_geloescht_werden_)
                .setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // updateUI then reads UserData again, so the delete row stays visible or
                        // disappears according to whatever profile image id UserData holds at that
                        // point.
                        activity.createTask(new ApiRequestTask.IMessageListener() {
                            @Override
                            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                                activity.showMessage(message);
                                updateUI();
                            }
                        }, R.string._Wird_geloescht___).deleteProfileImage();
                    }
                })
                .setNegativeButton(R.string.Nein, null)
                .show();
    }
}

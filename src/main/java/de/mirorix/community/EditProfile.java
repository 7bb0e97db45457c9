package de.mirorix.community;

import java.util.List;

/**
 * The form of a profile update: the user's names, a text about the user and the ids of the
 * chosen favoured sports and outdoor qualifications (nodes of the trees in {@link UserData}).
 */
public class EditProfile {

    private final String mFirstName;
    private final String mLastName;
    private final String mAbout;
    private final List<Integer> mFavouredSports;
    private final List<Integer> mOutdoorQualifications;

    public EditProfile(final String firstName, final String lastName, final String about,
                       final List<Integer> favouredSports, final List<Integer> outdoorQualifications) {
        mFirstName = firstName;
        mLastName = lastName;
        mAbout = about;
        // The lists are stored as passed, not copied. A null list leaves its key out of the
        // request, while an empty one is sent as [].
        mFavouredSports = favouredSports;
        mOutdoorQualifications = outdoorQualifications;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getAbout() {
        return mAbout;
    }

    /**
     * @return Ids of the favoured sports, may be null
     */
    public List<Integer> getFavouredSports() {
        return mFavouredSports;
    }

    /**
     * @return Ids of the outdoor qualifications, may be null
     */
    public List<Integer> getOutdoorQualifications() {
        return mOutdoorQualifications;
    }
}

/*
 * Keeps the condition's chosen values in fields and in saved state, so they outlive both rotation
 * and the step fragments that produce them. A row click swaps the form for a step through
 * showStep, and the step reports back through one of the listener callbacks. That callback stores
 * the value and pops the step; onBackStackChanged then shows the form again and refreshes the row
 * sub texts. send builds a Condition from the fields and the two text boxes, and the backend later
 * answers through onConditionCreationSucceeded or onMessageOccurred.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.activities.LocationSelectionMapActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.application.AppProperties;
import de.mirorix.bundles.ImageWithTitle;
import de.mirorix.bundles.MapLocation;
import de.mirorix.fragments.DateSelectionFragment;
import de.mirorix.fragments.LocationSelectionFragment;
import de.mirorix.fragments.PhotoSelectionConfirmFragment;
import de.mirorix.fragments.WeatherSelectionFragment;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.views.ListButton;

import java.util.ArrayList;

/**
 * Creates a current condition in the community: a form with title and description and the rows
 * place, day, weather and photos. Each row opens its step in place of the form (back returns to
 * the form): ConditionLocationFragment (address, current position or the map), DateSelectionFragment
 * (today and the six days before), WeatherSelectionFragment and PhotoSelectionConfirmFragment
 * (camera or gallery, each photo with a title). "Senden" hands the condition to the retained
 * ConditionBackendFragment.
 * <p>
 * Started from the details menu for a result with the extra "RELATED_OBJECT", the id of the object
 * the condition is about; after sending it returns RESULT_OK with FORCE_REFRESH.
 */
public class ConditionActivity extends ActionBarActivity implements IConditionActionListener,
        LocationSelectionFragment.ILocationSelectionListener, DateSelectionFragment.IDateSelectionListener,
        WeatherSelectionFragment.IWeatherSelectionListener, PhotoSelectionConfirmFragment.IPhotoSelectionListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Read once in onCreate; when the extra is absent mRelatedObjectId stays null.
     */
    public static final String EXTRA_RELATED_OBJECT = "RELATED_OBJECT";

    /**
     * onCreate adds the backend fragment under this tag only when none is found, so a recreated
     * activity reuses the existing one. send looks it up by the same tag.
     */
    private static final String BACKEND_TAG = "conditionBackend";
    /** the tag of the fragment that PhotoSelectionConfirmFragment adds */
    private static final String PHOTO_FRAGMENT_TAG = "PhotoFragment";
    /** the key of the place in ConditionLocationFragment, LocationSelectionMapActivity and state */
    private static final String KEY_MAP_LOCATION = "mapLocation";

    /**
     * Keys for the chosen values in the saved state; the place and the photos use the shared keys
     * KEY_MAP_LOCATION and ImageWithTitle.BUNDLE_LIST_KEY.
     */
    private static final String STATE_DATE = "date";
    private static final String STATE_DATE_TEXT = "dateText";
    private static final String STATE_WEATHER = "weather";

    /**
     * Matched in onActivityResult to pick out the map's answer.
     */
    private static final int REQUEST_MAP_LOCATION = 1;

    /**
     * Null when the activity was started without the extra.
     */
    private String mRelatedObjectId;
    /**
     * Null or invalid until a place is chosen; only a valid one is shown or sent.
     */
    private MapLocation mLocation;
    /**
     * Start of the chosen day in milliseconds, paired with mDateText, which is the label shown in
     * the date row.
     */
    private long mDate;
    private String mDateText;
    /**
     * Trimmed weather text, or null when none or only blanks were entered.
     */
    private String mWeather;
    /**
     * Never null after onCreate; it is replaced, not edited, by onPhotosSelected.
     */
    private ArrayList<ImageWithTitle> mImages;

    private View mForm;
    private View mStepContainer;
    private EditText mTitleEdit;
    private EditText mTextEdit;
    private ListButton mLocationButton;
    private ListButton mDateButton;
    private ListButton mWeatherButton;
    private ListButton mPhotosButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition_activity);
        setTitle(R.string.Aktuelle_Bedingung_anlegen);
        mRelatedObjectId = getIntent().getStringExtra(EXTRA_RELATED_OBJECT);

        // A restored value wins over the defaults below, so rotating while a step is open keeps
        // earlier choices.
        if (savedInstanceState != null) {
            mLocation = savedInstanceState.getParcelable(KEY_MAP_LOCATION);
            mDate = savedInstanceState.getLong(STATE_DATE);
            mDateText = savedInstanceState.getString(STATE_DATE_TEXT);
            mWeather = savedInstanceState.getString(STATE_WEATHER);
            mImages = savedInstanceState.getParcelableArrayList(ImageWithTitle.BUNDLE_LIST_KEY);
        } else {
            // Without saved state the day defaults to now, labelled as today.
            mDate = System.currentTimeMillis();
            mDateText = getString(R.string.Heute);
        }
        // The saved list can be missing, and updateForm and the photo row depend on a non-null
        // list.
        if (mImages == null) {
            mImages = new ArrayList<ImageWithTitle>();
        }

        mForm = findViewById(R.id.condition_activity_form);
        mStepContainer = findViewById(R.id.condition_activity_step_container);
        mTitleEdit = (EditText) findViewById(R.id.condition_activity_title);
        mTextEdit = (EditText) findViewById(R.id.condition_activity_text);
        mLocationButton = (ListButton) findViewById(R.id.condition_activity_location);
        mDateButton = (ListButton) findViewById(R.id.condition_activity_date);
        mWeatherButton = (ListButton) findViewById(R.id.condition_activity_weather);
        mPhotosButton = (ListButton) findViewById(R.id.condition_activity_photos);
        mLocationButton.setText(getString(R.string.Standort));
        mDateButton.setText(getString(R.string.Datum));
        mWeatherButton.setText(getString(R.string.Wetter));
        mPhotosButton.setText(getString(R.string.Fotos));

        mLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConditionLocationFragment fragment = new ConditionLocationFragment();
                Bundle args = new Bundle();
                // Passes the current place, which may be null, so the step can show it.
                args.putParcelable(KEY_MAP_LOCATION, mLocation);
                fragment.setArguments(args);
                showStep(fragment);
            }
        });
        mDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(new DateSelectionFragment());
            }
        });
        mWeatherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherSelectionFragment fragment = new WeatherSelectionFragment();
                Bundle args = new Bundle();
                args.putString(WeatherSelectionFragment.WEATHER_DESCRIPTION_KEY, mWeather);
                fragment.setArguments(args);
                showStep(fragment);
            }
        });
        mPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectionConfirmFragment fragment = new PhotoSelectionConfirmFragment();
                Bundle args = new Bundle();
                // a copy: the step adds to its list, which counts only when confirmed
                args.putParcelableArrayList(ImageWithTitle.BUNDLE_LIST_KEY, new ArrayList<ImageWithTitle>(mImages));
                fragment.setArguments(args);
                showStep(fragment);
            }
        });
        findViewById(R.id.condition_activity_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // The back stack survives recreation: with a step still on it the form stays hidden, and
        // with an empty stack the form is shown.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(BACKEND_TAG) == null) {
            fragmentManager.beginTransaction().add(new ConditionBackendFragment(), BACKEND_TAG).commit();
        }
        fragmentManager.addOnBackStackChangedListener(this);
        showForm(fragmentManager.getBackStackEntryCount() == 0);
        updateForm();
    }

    @Override
    protected void onDestroy() {
        // Unregisters, because the listener added in onCreate holds this activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_MAP_LOCATION, mLocation);
        outState.putLong(STATE_DATE, mDate);
        outState.putString(STATE_DATE_TEXT, mDateText);
        outState.putString(STATE_WEATHER, mWeather);
        outState.putParcelableArrayList(ImageWithTitle.BUNDLE_LIST_KEY, mImages);
    }

    // ------------------------------------------------------------------ form and steps

    private void showStep(Fragment step) {
        // replace plus addToBackStack lets back, or closeStep, pop the step; onBackStackChanged
        // then restores the form.
        getSupportFragmentManager().beginTransaction().replace(R.id.condition_activity_step_container, step)
                .addToBackStack(null).commit();
        showForm(false);
    }

    private void closeStep() {
        // The pop runs asynchronously; the form only returns once onBackStackChanged sees an empty
        // stack.
        getSupportFragmentManager().popBackStack();
    }

    private void showForm(boolean show) {
        // The form and the step container are never visible together.
        mForm.setVisibility(show ? View.VISIBLE : View.GONE);
        mStepContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reacts only when the last step is gone, not when a step is pushed.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            // the photo step adds its inner fragment outside the back stack
            Fragment photos = fragmentManager.findFragmentByTag(PHOTO_FRAGMENT_TAG);
            if (photos != null) {
                fragmentManager.beginTransaction().remove(photos).commit();
            }
            showForm(true);
            updateForm();
        }
    }

    private void updateForm() {
        // A row gets a sub text only when it has a value; the date row always has one.
        if (mLocation != null && mLocation.isValid()) {
            mLocationButton.setSubText(mLocation.getFriendlyName());
        }
        mDateButton.setSubText(mDateText);
        if (mWeather != null) {
            mWeatherButton.setSubText(mWeather);
        }
        if (!mImages.isEmpty()) {
            // Formats the count, e.g. three photos fill the string with 3.
            mPhotosButton.setSubText(getString(R.string.Anzahl_Fotos, mImages.size()));
        }
    }

    // ------------------------------------------------------------------ place

    @Override
    public void onLocationSelected(RoutingAddress address) {
        // Wraps the address in a MapLocation so that address picks and map picks are held the same
        // way.
        mLocation = new MapLocation(address);
        closeStep();
    }

    @Override
    public void onOpenMapRequested() {
        Intent intent = new Intent(this, LocationSelectionMapActivity.class);
        // The map gets the current place only when it is valid.
        if (mLocation != null && mLocation.isValid()) {
            intent.putExtra(KEY_MAP_LOCATION, mLocation);
        }
        startActivityForResult(intent, REQUEST_MAP_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing intent or an invalid place leaves the location step open and the old
        // place kept.
        if (requestCode == REQUEST_MAP_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            MapLocation location = data.getParcelableExtra(KEY_MAP_LOCATION);
            if (location != null && location.isValid()) {
                mLocation = location;
                // Pops the location step that was below the map activity.
                closeStep();
            }
        }
    }

    // ------------------------------------------------------------------ day, weather, photos

    @Override
    public void onDateSelected(String date, long startDate) {
        // Stores both the label for the row and the start time that send uses.
        mDateText = date;
        mDate = startDate;
        closeStep();
    }

    @Override
    public void onWeatherSelected(String weatherDescription) {
        // Blank input clears the weather; e.g. "  sonnig " becomes "sonnig", and "   " becomes
        // null.
        mWeather = weatherDescription != null && weatherDescription.trim().length() > 0 ? weatherDescription.trim()
                : null;
        closeStep();
    }

    @Override
    public void onPhotosSelected(ArrayList<ImageWithTitle> selectedImages) {
        // Takes a copy of the step's list; null means no photos.
        mImages = selectedImages != null ? new ArrayList<ImageWithTitle>(selectedImages)
                : new ArrayList<ImageWithTitle>();
        closeStep();
    }

    // ------------------------------------------------------------------ sending

    private void send() {
        // NaN stands for no place; Condition.hasLocation tests for it, and EntityFactory then
        // leaves out latitude and longitude.
        double latitude = Double.NaN;
        double longitude = Double.NaN;
        if (mLocation != null && mLocation.isValid()) {
            latitude = mLocation.getRoutingAddress().getLatitude();
            longitude = mLocation.getRoutingAddress().getLongitude();
        }
        // An empty description becomes null, so the request body has no "text".
        String text = mTextEdit.getText().toString().trim();
        Condition condition = new Condition(mRelatedObjectId, mTitleEdit.getText().toString().trim(),
                text.length() > 0 ? text : null, latitude, longitude, mDate);
        condition.setWeatherDescription(mWeather);
        condition.setImages(mImages);
        // When the backend fragment is not found, the click sends nothing.
        ConditionBackendFragment backend = (ConditionBackendFragment) getSupportFragmentManager().findFragmentByTag(
                BACKEND_TAG);
        if (backend != null) {
            backend.createNewCondition(condition);
        }
    }

    @Override
    public void onConditionCreationSucceeded() {
        // The FORCE_REFRESH extra in the result lets the caller reload after a successful send.
        Toast.makeText(this, CommunityMessage.CONDITION_SUCCESS.getResourceIdentifier(), Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_OK, new Intent().putExtra(AppProperties.FORCE_REFRESH_KEY, true));
        finish();
    }

    @Override
    public void onMessageOccurred(ApiRequestTask.IMessage message) {
        // A null message shows nothing.
        if (message != null) {
            Toast.makeText(this, message.getResourceIdentifier(), Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Lets the user type or pick a weather description and hands it to the host activity. Tapping an
 * entry in WeatherView copies its text into the edit field, the confirm button passes the field's
 * text to the IWeatherSelectionListener bound in onAttach, and the reset menu item empties the
 * field. The field starts with any text passed in the arguments under WEATHER_DESCRIPTION_KEY.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.views.WeatherView;

public class WeatherSelectionFragment extends SherlockFragment
{
    /**
     * The host activity must implement this interface; it receives the field text exactly as it
     * stands when confirm is pressed.
     */
    public interface IWeatherSelectionListener
    {
        public void onWeatherSelected(String weatherDescription);
    }

    /**
     * Arguments key for the description shown in the field when the view is created.
     */
    public static final String WEATHER_DESCRIPTION_KEY = "weatherdescription";

    private EditText mEditText;
    private Button mConfirmButton;
    private WeatherView mWeatherView;

    private IWeatherSelectionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.weather_selection_fragment,
                container, false);

        mEditText = (EditText) view.findViewById(R.id.weather_edit);

        mWeatherView = (WeatherView) view.findViewById(R.id.weather_view);
        mWeatherView.setOnItemClickListener(new WeatherView.OnItemClickListener()
        {

            @Override
            public void onItemClick(String weatherDescriptoin)
            {
                // A picked entry replaces the field's text rather than being appended to it, and
                // the user can still edit it.
                mEditText.setText(weatherDescriptoin);
            }
        });

        mConfirmButton = (Button) view.findViewById(R.id.weather_confirm_button);
        mConfirmButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    // The text is passed unchanged, so after a reset the listener receives an
                    // empty string.
                    mListener.onWeatherSelected(mEditText.getText().toString());
                }
            }
        });

        // Applied on every view creation, so the initial text comes from the arguments each time
        // the view is built.
        if (getArguments() != null)
        {
            String weatherDescription = getArguments().getString(
                    WEATHER_DESCRIPTION_KEY);
            mEditText.setText(weatherDescription);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Adds the reset item; setHasOptionsMenu in onCreate is what makes this callback run.
        inflater.inflate(R.menu.reset_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.reset_menu_item:
                // Only the field is cleared; the listener hears nothing until confirm is pressed.
                mEditText.setText("");
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Attaching fails right away, with a message naming the interface, if the host does
            // not implement the listener.
            mListener = (IWeatherSelectionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement IWeatherSelectionListener");
        }
    }

    @Override
    public void onDetach()
    {
        // Dropping the listener makes later confirm clicks do nothing.
        mListener = null;
        super.onDetach();
    }

}

/*
 * Offers the last seven days, from today back to six days ago, as selectable items and reports the
 * chosen day to the hosting activity. The activity must implement IDateSelectionListener; it is
 * cast in onAttach and released in onDetach. Each item's id is its age in days, and that id
 * chooses the label and gives the start timestamp on click.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.DateParser;
import de.mirorix.views.NamedItemsView;

import java.util.Vector;

public class DateSelectionFragment extends SherlockFragment
{

    public interface IDateSelectionListener
    {
        void onDateSelected(String date, long startDate);
    }

    private NamedItemsView  mDateSelectionView;
    /**
     * Null after onDetach, which the click handler checks before reporting.
     */
    private IDateSelectionListener      mListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.date_selection_fragment, container, false);
        mDateSelectionView = (NamedItemsView) root.findViewById(R.id.items_view);

        // Captured once when the view is created, so every start date is relative to that moment,
        // not to the click, and keeps its time of day instead of midnight.
        final long today = System.currentTimeMillis();
        final int numDays = 7;
        final Vector<NamedItemsView.NamedItem> datesVector = new Vector<NamedItemsView.NamedItem>();

        // Ids 0 and 1 get fixed labels, while older days show their weekday name.
        datesVector.add(new NamedItemsView.NamedItem(0, getString(R.string.Heute), DateParser.getReadableDateString(today)));
        datesVector.add(new NamedItemsView.NamedItem(1, getString(R.string.Gestern), DateParser.getReadableDateString(today - DateUtils.DAY_IN_MILLIS)));

        // Days 2 to 6 add five items, for seven in all.
        for (int day = 2; day < numDays; day++)
        {
            final long date = today - (day * DateUtils.DAY_IN_MILLIS);
            datesVector.add(new NamedItemsView.NamedItem(day, DateParser.getReadableDayOfWeekString(date), DateParser.getReadableDateString(date)));
        }

        mDateSelectionView.setElements(datesVector, new NamedItemsView.OnItemClickListener()
        {
            @Override
            public void onItemClick(NamedItemsView.NamedItem item)
            {
                if (mListener != null)
                {
                    // Today and yesterday use their label, older days the date string
                    String humanReadableDateString = item.getId() < 2 ? item.getName() : item.getDescription();
                    // For id 3 this is today minus 3 × 86,400,000 ms, that is 259,200,000 ms
                    // earlier.
                    long startDate = today - (item.getId() * DateUtils.DAY_IN_MILLIS);
                    mListener.onDateSelected(humanReadableDateString, startDate);
                }
            }
        });

        return root;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mListener = (IDateSelectionListener) activity;
        }
        catch (ClassCastException e)
        {
            // Fails at attach time, with a clear message, when the activity cannot receive the
            // selection.
            throw new ClassCastException(activity.toString() + " must implement IDateSelectionListener");
        }
    }

    @Override
    public void onDetach()
    {
        mListener = null;
        super.onDetach();
    }

}

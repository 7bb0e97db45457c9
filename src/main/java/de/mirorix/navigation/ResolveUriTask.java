/*
 * Resolves a navigation item's uri to an intent in the background and starts that intent when the
 * task finishes. doInBackground reads only the first item and passes it to
 * NavigationItemsHelper.getIntentFromUri. A null intent is only logged, and then nothing is
 * started.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.utils.Log;

public class ResolveUriTask extends LoadWithProgressTask<NavigationItem, Void, Intent>
{

	public ResolveUriTask(Activity activity)
	{
		super(activity);
	}

	@Override
	protected void onDialogCancelled()
	{
		// Cancelling the progress dialog cancels the task and allows the lookup to be interrupted.
		cancel(true);
	}

	@Override
	protected Intent doInBackground(NavigationItem... args)
	{

		Intent retVal = null;
		String destUri = args[0].getUri();
		retVal = NavigationItemsHelper.getIntentFromUri(getActivity(), destUri, args[0].getTitle());
		if (retVal == null)
		{
			Log.e(getClass(), "no intent found for uri " + destUri);
		}
		else
		{
			Log.e(getClass(), "trying to start activity " + retVal.toUri(0) + " for uri " + destUri);
		}

		return retVal;
	}

	@Override
	protected void onPostExecute(Intent result)
	{
		super.onPostExecute(result);
		if (result != null)
		{
			try
			{
				// An ACTIVITY_RESULT_KEY extra marks intents whose result is wanted, and its int
				// value becomes the request code, defaulting to 0.
				if (result.hasExtra("ACTIVITY_RESULT_KEY"))
					getActivity().startActivityForResult(result, result.getIntExtra("ACTIVITY_RESULT_KEY", 0));
				else
					getActivity().startActivity(result);
			}
			catch (Exception e)
			{
				// Any exception while starting, such as no activity matching the intent, is shown
				// as a toast instead of crashing.
				Toast.makeText(getActivity(), R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

}

/*
 * Collects ids of shown or loaded tours and POIs per aspect and sends them to a tracing server
 * once enough have piled up. onLoadedObject stores each id through Setting, recounts the stored
 * comma-separated list and, when it reaches the aspect's threshold, starts a UsageSender unless
 * one is still running. The sender splits the ids into request strings on a pool thread, sends the
 * full ones as GET requests and, for each answer with a body, removes the sent ids from storage
 * again. Each aspect's stored list is guarded by synchronizing on its own enum constant.
 */
package de.mirorix.tracing;

import android.os.AsyncTask;

import de.mirorix.api.OAApiV1;
import de.mirorix.api.WebUtils;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.utils.Log;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Collects ids of loaded objects per aspect and sends them out in batches.
 * This class is a singleton class.
 *
 */
public class UsageTracing {

	private static UsageTracing unique = null;
	private UsageSender mUsageSender;

	/**
	 * The enum constants themselves serve as per-aspect locks, so teaser and detail updates do not
	 * block each other; any aspect other than DETAIL uses the teaser lock.
	 */
	private Aspect mTeaserLock = Aspect.TEASER;
	private Aspect mDetailLock = Aspect.DETAIL;

	private String mProjectId;
	private boolean mEnabled;

	public static UsageTracing instance() {
		if (unique == null) {
			unique = new UsageTracing();
		}
		return unique;
	}

	/**
	 * Project id and the enable flag are read once here, so later changes to the app properties do
	 * not reach an existing instance.
	 */
	private UsageTracing() {
		mProjectId = AppProperties.getApiSettings().getProjectId();
		mEnabled = AppProperties.enableTracing();
	}

	/**
	 * Just call this when a details/poi was loaded
	 * @param aspectx The Aspect type (Enum)
	 * @param poiOrTourId The defining ID of the tour or poi to save
	 */
	public void onLoadedObject (Aspect aspectx, String poiOrTourId) {		
		// Calls with tracing disabled or with a null aspect or id are dropped without storing
		// anything.
		if (mEnabled && aspectx != null && poiOrTourId != null) {
			if (aspectx == mDetailLock) {
				synchronized (mDetailLock) {
					saveStringAndProbablySend(aspectx, poiOrTourId);
				}
			}
			else {
				synchronized (mTeaserLock) {
					saveStringAndProbablySend(aspectx, poiOrTourId);
				}
			}
		}
	}

	//saves and sends the poiOrTourId and sends it out, if theres enough values
	private void saveStringAndProbablySend(Aspect aspectx, String poiOrTourId){
		Log.e(getClass(), "Loaded object with aspect : " + aspectx.lowercaseName());
		Setting.app().addIdToAspect(aspectx, poiOrTourId);
		String updatedIds = Setting.app().getIdsForAspect(aspectx);
		Log.e(getClass(), "New ids string is: " + updatedIds);
		Log.e(getClass(), "Updated ids size is now " + countObjects(updatedIds));

		// Example: with 40 teaser ids stored the count is 40 and a send starts; a detail batch
		// starts at 5. The whole stored list is handed to the sender, not just the newest id.
		if (countObjects(updatedIds) >= getMaxCountOfObjects(aspectx)) {
			Log.e(getClass(),"More than "+ getMaxCountOfObjects(aspectx)+ " entries: try to send");

			// Only one sender runs at a time; if one is running the ids stay stored and a later
			// call past the threshold tries again.
			if (mUsageSender == null || mUsageSender.getStatus() != AsyncTask.Status.RUNNING) {
				Log.e(getClass(),"sending: created UsageSender Task");
				mUsageSender = new UsageSender();
				mUsageSender.sendUsage(aspectx, updatedIds);
			}
			else {
				Log.e(getClass(),"not sending: other task is running");
			}
		}
	}
	
	/**
	 * Runs on the sender's background thread, so it takes the same per-aspect lock as
	 * onLoadedObject before removing the sent ids.
	 */
	private void onUsageSentOut(Aspect aspectx, String poiOrTourIds){
		if (aspectx == mDetailLock) {
			synchronized (mDetailLock) {
				Setting.app().removeDetailsFromAspect(aspectx, poiOrTourIds);				
			}
		}
		else {
			synchronized (mTeaserLock) {
				Setting.app().removeDetailsFromAspect(aspectx, poiOrTourIds);								
			}
		}					
	}

	/**
	 * Counts ids as commas plus one, e.g. "a,b,c" gives 3; the empty string gives 0 rather than 1.
	 */
	private int countObjects(String updatedIds){
		if (updatedIds.length() == 0) {
			return 0;
		}
		return countOccurences(',', updatedIds)+1;
	}

	private static final String TRACING_URL_TEMPLATE = "http://tracing.example/tracing?aspectx=%s&proj=%s&ids=%s"; 
	private String createTracingRequest(Aspect aspectx, String poiOrTourId){
		return String.format(TRACING_URL_TEMPLATE, aspectx.lowercaseName(), mProjectId, poiOrTourId);
	}

	public static int countOccurences(char searchedChar, String searchedString) {
		int count = 0;		
		for(int i=0; i < searchedString.length(); i++){
			if(searchedString.charAt(i) == searchedChar){
				count++;
			}
		}
		return count;
	}

	private int getMaxCountOfObjects(Aspect aspectx){
		int result;
		switch (aspectx) {
		case DETAIL:
			result = 5;
			break;
		case TEASER:
			result = 40;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

	public enum Aspect {
		TEASER,
		DETAIL;

		/**
		 * @return The lowercase name of the enum instance.
		 */
		public String lowercaseName() {
			return this.name().toLowerCase(Locale.US);
		}
	}

	/**
	 * One single task that sends the usagestring to the server. 
	 * The ids are split into request strings; only request strings holding
	 * at least the maximum count of objects for the aspect are sent.
	 *
	 */
	
	private class UsageSender extends AsynchronousTask<String, Void, Void>{
		//aspect of the ids being sent
		private Aspect mAspect;

		public void sendUsage(Aspect aspectx, String idsString) {
			mAspect = aspectx;
			runOnThreadPool(idsString);
		}

		@Override
		protected Void doInBackground(String... params) {

			if (mAspect != null && params != null && params.length == 1) {

				// requestifyIdArray turns the id array into request strings; only those holding at
				// least the aspect's threshold are sent, so ids in a shorter remainder stay stored
				// for a later batch.
				String[] fullUrlRequestStringArray = WebUtils.requestifyIdArray(params[0].split(","));
				Log.e(UsageSender.class, "requestify: " + fullUrlRequestStringArray.length);

				final String userAgentHeaderValue = OAApiV1.instance(MyApplication.getAppContext()).getUserAgentHeaderValue();

				int position = 0;
				for (String requestString : fullUrlRequestStringArray) {
					Log.e(UsageSender.class, "requestString " + position + " has " +  countObjects(requestString) + " entries");

					if (countObjects(requestString) >= getMaxCountOfObjects(mAspect)) {
						Log.e(UsageSender.class, "sending out request " + position);
						Log.e(UsageSender.class, "request: " + requestString);
						try {
							final DefaultHttpClient httpclient = new DefaultHttpClient();
							final HttpGet get = new HttpGet(createTracingRequest(mAspect, requestString));
							get.addHeader("User-Agent", userAgentHeaderValue);
							final HttpResponse response = httpclient.execute(get);
							final HttpEntity responseEntity = response.getEntity();
							// Ids are removed from storage only when a response with a body
							// arrives; after an exception or an empty response they remain stored
							// for a later batch.
							if (responseEntity != null) {
								final String entityContent = EntityUtils.toString(responseEntity, "UTF-8");
								Log.d(getClass(), "Tracing Response: " + entityContent);
								onUsageSentOut(mAspect, requestString);
							}
						} catch (final ClientProtocolException e) {							
							e.printStackTrace();
						} catch (final IOException e) {							
							e.printStackTrace();
						}
					}
					position++;
				}		
			}
			return null;
		}

	}	
}

/*
 * Shows the details of a tour or point of interest in a WebView, filled from an HTML template
 * chosen by the tab type and, for the details tab, by the data's type. The tab type goes in
 * through the arguments in newInstance and is read back in onCreate. onCreateView builds a
 * FrameLayout holding the WebView and, on the offline tab, a save button. onResume takes the
 * current object from the host activity and passes it to onNewDetailedData, which prepares the
 * template, fills the WebView and, for public transport routing tours, adds a button that runs
 * CalculateNewRoutingTask to rebuild the route table in the background and load it into the same
 * WebView.
 */
package de.mirorix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.routing.Routing;
import de.mirorix.routing.RoutingResult;
import de.mirorix.routing.RoutingResultExtractor;
import de.mirorix.saveoffline.IOfflineSaver;
import de.mirorix.templates.ConditionTemplate;
import de.mirorix.templates.LiftsTemplate;
import de.mirorix.templates.OepnvTemplate;
import de.mirorix.templates.OfferTemplate;
import de.mirorix.templates.OfflineTemplate;
import de.mirorix.templates.PoiTemplate;
import de.mirorix.templates.ProfileTemplate;
import de.mirorix.templates.SkiresortTemplate;
import de.mirorix.templates.TemplateBase;
import de.mirorix.templates.TourTemplate;
import de.mirorix.templates.TrackStatisticTemplate;
import de.mirorix.tracking.TrackingTabActivity;
import de.mirorix.utils.MirorixWebViewClient;
import de.mirorix.utils.Log;
import de.mirorix.utils.TimeFormat;
import de.mirorix.utils.UnitUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import net.sourceforge.jtpl.Template;

/**
 * onNewTrackData is implemented empty, so the tracking interface only matters here through
 * onResume reading data from TrackingTabActivity.
 */
public class DetailsWebViewFragment extends SherlockFragment implements IDetailsFragment, ITrackingFragment {

    /**
     * Created anew in every onCreateView, destroyed in onDestroy and set to null there.
     */
    private WebView mWebView;
    /**
     * Read once in onCreate from the arguments; it decides which template is built and whether the
     * offline button is shown.
     */
    private DetailsTabType mTabType;
    /**
     * Built only while it is null, on the first non-null data, and never reset, so later data of
     * another type is still rendered with the first template.
     */
    private TemplateBase<DetailedTourOrPoi> populateTemplateTask;
    /**
     * Recreated with each view; the template is registered on it as a page-loading listener in
     * onNewDetailedData.
     */
    private MirorixWebViewClient mWebViewClient;

    /**
     * Returns a new instance of this fragment for the given tab type.
     */
    public static DetailsWebViewFragment newInstance(DetailsTabType type) {
        //Create new Instance
        DetailsWebViewFragment f = new DetailsWebViewFragment();

        //Fill arguments
        Bundle args = new Bundle();
        // The key must match the one read in onCreate, and the enum name is stored so valueOf can
        // restore it.
        args.putString("IDetailsFragment-tabtype", type.name());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        // Enum.valueOf throws NullPointerException when given null, so a fragment created without
        // arguments fails here; newInstance always supplies them.
        mTabType = DetailsTabType.valueOf(getArguments() != null ? getArguments().getString("IDetailsFragment-tabtype")  : null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// A FrameLayout lets buttons with Gravity.BOTTOM lie over the WebView, and
    	// onNewDetailedData casts getView() to FrameLayout, which depends on this root type.
    	FrameLayout rootLayout = new FrameLayout(getActivity());

        // A WebView from an earlier view creation is destroyed before it is replaced.
        if (mWebView != null) {
            mWebView.destroy();
        }
        
        //Create WebViewClient
        mWebViewClient = new MirorixWebViewClient(getSherlockActivity());
        mWebViewClient.setOnlyLoadExternEnabled(true);
        
        mWebView = new WebView(getActivity());
        mWebView.setWebViewClient(mWebViewClient);
        // The SuppressLint annotation on this method silences the lint warning for enabling
        // JavaScript.
        mWebView.getSettings().setJavaScriptEnabled(true);

        rootLayout.addView(mWebView);
        
        // Only the OFFLINE tab gets the save button.
        if (mTabType == DetailsTabType.OFFLINE) {
	        Button saveOfflineButton = new Button(getActivity());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			// setMargins takes pixels, so the button keeps 15 px from the left, right and bottom
			// edges whatever the screen density.
			lp.setMargins(15, 0, 15, 15);
	        saveOfflineButton.setText(getString(R.string.Offline_speichern));
			saveOfflineButton.setLayoutParams(lp);
			// The host activity is cast to IOfflineSaver, so it must implement that interface or
			// the click throws ClassCastException.
			saveOfflineButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((IOfflineSaver)getActivity()).startOfflineSaving();
				}
			});

			rootLayout.addView(saveOfflineButton);

        }
        
    	return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle instanceState) {
        super.onActivityCreated(instanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume became public in API level 11, hence the version check here
        // and in onResume.
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onResume();
        }

        Activity activity = getActivity();

        // Setze das aktuelle Objekt
        if (activity instanceof DetailsTabActivity) {
	        DetailedTourOrPoi detailData = ((DetailsTabActivity)activity).getCurrentObjectData();
	        // In DetailsTabActivity the content is loaded only while the WebView has no URL yet,
	        // so a plain resume keeps the page; in TrackingTabActivity it is rendered again on
	        // every resume.
	        if (mWebView.getUrl() == null && detailData != null) {
	            onNewDetailedData(detailData);
	        }
        }
        else if (activity instanceof TrackingTabActivity) {
	        DetailedTourOrPoi detailData = ((TrackingTabActivity)activity).getCurrentObjectData();
	        if (detailData != null) {
	            onNewDetailedData(detailData);
	        }
        }

        // The superclass is called after the WebView has been resumed and filled.
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The null check guards against a second destroy; the field is cleared afterwards.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

	/**
	 * Chooses and prepares the template without touching the WebView. For DETAILS a tour that is
	 * also a routing tour gets OepnvTemplate, any other tour TourTemplate, then ski resort,
	 * condition and offer each get their own, and everything else PoiTemplate. The offline flag is
	 * updated before populateTemplate so the prepared content can reflect it.
	 */
	@Override
	public void onNewDetailedDataAsync(DetailedTourOrPoi newDetailed) {
		if (newDetailed != null) {
			if (populateTemplateTask == null) {
				// A tab type with no case here leaves populateTemplateTask null, and then nothing
				// is rendered.
				switch (mTabType) {
				case DETAILS:
					String type = newDetailed.getType();

					// The routing-tour check sits inside isTour, so OepnvTemplate is chosen only
					// for types that are both tours and routing tours.
					if (DetailedTourOrPoiType.isTour(type)) {
						if (DetailedTourOrPoiType.routingTour.matches(type)) {
							populateTemplateTask = new OepnvTemplate(getActivity());
						}	else {
							populateTemplateTask = new TourTemplate(getActivity());
						}
					} else if (DetailedTourOrPoiType.skiresort.matches(type)) {
						populateTemplateTask = new SkiresortTemplate(getActivity());
					} else if (DetailedTourOrPoiType.condition.matches(type)) {
						populateTemplateTask = new ConditionTemplate(getActivity());
					} else if (DetailedTourOrPoiType.offer.matches(type)){
						populateTemplateTask = new OfferTemplate(getActivity());
					} else {
						populateTemplateTask = new PoiTemplate(getActivity());
					}
					break;

				case TRACK_STATISTIC:
					populateTemplateTask = new TrackStatisticTemplate(getActivity());
					break;

				case ELEVATIONPROFILE:
					populateTemplateTask = new ProfileTemplate(getActivity());
					break;

                case LIFTS:
                    populateTemplateTask = new LiftsTemplate(getActivity());
                    break;

				case OFFLINE:
					populateTemplateTask = new OfflineTemplate(getActivity());
					break;
				}
			}

			if (populateTemplateTask != null) {
                updateOfflineState(newDetailed);
				populateTemplateTask.populateTemplate(newDetailed);
				Log.e(getClass(), "Preloaded webview content");
			}
		}
	}

	@Override
	public void onNewDetailedData(final DetailedTourOrPoi newDetailed) {
		if (newDetailed != null) {
			//Start Preloading
			onNewDetailedDataAsync(newDetailed);

			//Check if we have preloaded Template
			if (populateTemplateTask != null) {
				//Make Template Listen for Page load
				mWebViewClient.addPageLoadingListener(populateTemplateTask);

                //Update Offline state for populate
                updateOfflineState(newDetailed);

				//Start Populate
				populateTemplateTask.populateWebView(newDetailed, mWebView);
			}

            // Create Routing Button and add to UI if conditions match
            RoutingContainer routingContainer = newDetailed.getRoutingContainer();
            // The button is added only for a routing tour, when the app supports public transport,
            // and when the container has fewer items than public transport items. The selected
            // network and the shared RoutingContainer instance are set first because
            // CalculateNewRoutingTask reads both through static accessors.
            if (newDetailed.isOfType(DetailedTourOrPoiType.routingTour) && AppProperties.supportsOepnv()
                    && routingContainer != null && routingContainer.getItemsSize() < routingContainer.getOepnvItemsSize()) {

	            Routing.setSelectedRoutingNetwork(newDetailed.getRoutingNetwork());
	            RoutingContainer.initInstance(routingContainer);
	            
	    		Button calculate = new Button(getActivity());
    			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    			lp.setMargins(15, 0, 15, 15);
	            calculate.setText(getString(R.string.Route_neu_berechnen));
	    		calculate.setLayoutParams(lp);
	    		calculate.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				// The click casts the host to DetailsTabActivity and passes the current
	    				// object and the WebView as params[0] and params[1] of doInBackground.
	    				new CalculateNewRoutingTask(getActivity()).runOnThreadPool(((DetailsTabActivity)getActivity()).getCurrentObjectData(), mWebView);
	    			}
	    		});

	    		// getView() returns the FrameLayout built in onCreateView.
	    		FrameLayout fl = (FrameLayout)getView();
	    		fl.addView(calculate);
            }
        }
    }

    /**
     * Runs the routing while LoadWithProgressTask shows a progress dialog. doInBackground computes
     * every segment, fills the tour statistics, saves the planned route and renders an HTML table,
     * and onPostExecute loads that HTML into the WebView.
     */
    private class CalculateNewRoutingTask extends LoadWithProgressTask<Object, Object, Object> {

        /**
         * Taken in onPreExecute and used in onPostExecute as the base URL for the loaded page.
         */
        protected File cacheDir;
        private WebView webView;
        /**
         * Waypoints are labelled by adding their index to this char, so 0 gives 'A', 1 gives 'B'
         * and 2 gives 'C'.
         */
        private final char startValue = 'A';

        public CalculateNewRoutingTask(Activity activity) {
            super(activity, R.string._Ihre_Route_wir_berechnet___);
        }

        @Override
        protected void onDialogCancelled() {
            // Cancelling the progress dialog finishes the whole host activity.
            getActivity().finish();
        }

        @Override
        protected void onPreExecute() {
            this.cacheDir = MyApplication.getCacheDirectory(getActivity());
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
        	
        	// The parameter order is fixed by the button's click handler.
        	DetailedTourOrPoi tourOrPoi = (DetailedTourOrPoi)params[0];
        	webView = (WebView)params[1];

            RoutingContainer routingContainer = RoutingContainer.instance();

            // Alte Routingergenisse loeschen
            routingContainer.clearResults();

            // Positionen der OEPNV Items
            ArrayList<Integer> positions = routingContainer.getPositionsOfOepnvItems();

            // Routes each pair of neighbouring items (i, i+1) under key 2i+1, so 0→1 goes in key
            // 1, 1→2 in key 3 and 2→3 in key 5. The inner check skips the last item, which has no
            // successor. positions.contains(i) marks a segment that starts at a public transport
            // item, and any null result aborts the task with null.
            int i = 0;
            while (i < routingContainer.getItemsSize()) {
                if (i +1 < routingContainer.getItemsSize()) {
                    RoutingResult routingResult = Routing.getRoutingGeometry(routingContainer.getItem(i), routingContainer.getItem(i + 1), positions.contains(i), i);
                    if (routingResult == null) {
                        return null;
                    }
                    routingContainer.putResult(i + i + 1, routingResult);
                }
                i++;
            }
            // A round tour adds the closing segment from the last item back to the first under key
            // -1.
            if (routingContainer.isRoundTour()) {
                RoutingResult routingResult = Routing.getRoutingGeometry(routingContainer.getItem(routingContainer.getItemsSize() - 1),
                        routingContainer.getItem(0));
                if (routingResult == null) {
                    return null;
                }
                routingContainer.putResult(-1, routingResult);
            }

            // Gesamtstatistik ergaenzen
            RoutingResultExtractor extractor = new RoutingResultExtractor(routingContainer);
            extractor.fillTourStatistics(tourOrPoi);
            FavoritesAccess.addPlannedRoute(getActivity(), tourOrPoi);

            Collection<RoutingResult> results = routingContainer.getResultValues();

            Iterator<RoutingResult> iterator = results.iterator();
            Vector<RoutingAddress> items = routingContainer.getItems();
            ArrayList<RoutingResult.Step> steps;
            String tmp = "";

            //Get current api language
            String language = AppProperties.getApiSettings().getLanguage();
            Template templateTmp;
			try {
				// load html template
				templateTmp = new Template(new InputStreamReader(getActivity().getAssets().open("oepnvRoutingItemTemplate-" + language + ".html")));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
            // For a round tour, i starts at 1 and one value is skipped, because the closing
            // segment is drawn after the loop from getResult(-1). The letter then uses i - 1, so i
            // = 1 still gives 'A' and items.get(0).
            i = 0;
            if (routingContainer.isRoundTour()) {
                i++;
                iterator.next();
            }
            while (i < results.size()) {
				// Only the first route and its first leg of each result are rendered.
				steps = iterator.next().getRoutes().get(0).getLegs().get(0).getSteps();

                // Zielmarkierung einfuegen
                if (routingContainer.isRoundTour()) {
                    tmp = tmp.concat("<tr><td rowspan=\"1\" class=\"t1a\">" + Character.toString((char)(startValue + i - 1)) + "<div class=\"l2\" /></td>");
                    tmp = tmp.concat("<td colspan=\"5\" class=\"t2\" nowrap>" + escapeHtml(DnDListAdapter.convertAddressToString(items.get(i - 1))) + "</td></tr>");
                } else {
                    tmp = tmp.concat("<tr><td rowspan=\"1\" class=\"t1a\">" + Character.toString((char)(startValue + i)) + "<div class=\"l2\" /></td>");
                    tmp = tmp.concat("<td colspan=\"5\" class=\"t2\" nowrap>" + escapeHtml(DnDListAdapter.convertAddressToString(items.get(i))) + "</td></tr>");
                }

                for (RoutingResult.Step step : steps) {
                    String travelMode = getTravelModeDrawable(step.getTravelMode());

                    // The "%s" rowspan is filled later by String.format over the whole of tmp: 4
                    // when departure and arrival rows follow, otherwise 2.
                    tmp = tmp.concat("<tr><td></td><td rowspan=\"%s\" class=\"i1\"><img src=\"file:///android_asset/"+ travelMode + "\"/></td>");
                    RoutingResult.Info info = step.getMentzInfo();
                    // A step with Mentz info is shown as a transit leg with a product name and
                    // target stop; without it the network's travel mode text is shown.
                    if (info != null) {
                        String infoAll;
                        String productName = info.getProductName();
                        if (productName != null) {
                        	infoAll  = productName;
                        } else {
                        	// Without a product name, the name is derived from the icon file name
                        	// chosen above.
                        	infoAll = getProductName(travelMode);
                        }
                        infoAll = infoAll.concat(" " + MyApplication.getStringValue(R.string.bis) + " \""+ info.getTo().getName() +"\"");
                        tmp = tmp.concat("<td colspan=\"3\" class=\"t3\">" + escapeHtml(infoAll) + "</td>");

                        String distance = step.getDistance().getText();
                        if (distance != null) {
                            // The last character of the distance text is cut off and the rest is
                            // parsed as meters, so "850m" gives 850; a remainder that is not an
                            // integer throws NumberFormatException.
                            int meters = Integer.parseInt(distance.substring(0, distance.length() - 1));
                            distance = getRoundedMetersString(meters);
                            tmp = tmp.concat("<td class=\"t4\" nowrap>" + distance + "</td></tr>");
                        }

                        // Walking and cycling steps have only the distance row, so their icon
                        // spans 2 rows; other modes add departure and arrival rows and span 4.
                        if (!travelMode.contains("radfahren") && !travelMode.contains("fussgaenger")) {
                            tmp = String.format(tmp, 4);
                            String travelStart = step.getTravelStart().getReadableTimeString();
                            String platform = info.getFrom().getPlatformName();
                            if (platform != null && !platform.equals("")) {
                                travelStart = travelStart.concat(" (" + platform + ")");
                            }
                            tmp = tmp.concat("<tr><td></td><td></td><td class=\"t3\" nowrap>" + MyApplication.getStringValue(R.string.Abfahrt) + "</td><td class=\"t3\" colspan=\"2\" nowrap>" + escapeHtml(travelStart) + "</td></tr>");
                            String travelEnd = step.getTravelEnd().getReadableTimeString();
                            platform = info.getTo().getPlatformName();
                            if (platform != null && !platform.equals("")) {
                                travelEnd = travelEnd.concat(" (" + platform + ")");
                            }
                            tmp = tmp.concat("<tr><td></td><td></td><td class=\"t3\" nowrap>" + MyApplication.getStringValue(R.string.Ankunft) + "</td><td class=\"t3\" colspan=\"2\" nowrap>" + escapeHtml(travelEnd) + "</td></tr><tr><td>&nbsp;</td></tr>");
                            // Assigned again for each transit step, so the template ends up with
                            // the arrival time of the last one.
                            templateTmp.assign("ankunft", escapeHtml(travelEnd));
                        } else {
                            tmp = String.format(tmp, 2);
                            tmp = tmp.concat("<tr><td>&nbsp;</td></tr>");
                        }
                    } else {
                        String mode = Routing.getTravelModeFromNetwork();
                        tmp = tmp.concat("<td colspan=\"3\" class=\"t3\">" + mode + "</td>");

                        String distance = step.getDistance().getText();
                        if (distance != null) {
                            int meters = Integer.parseInt(distance.substring(0, distance.length() - 1));
                            distance = getRoundedMetersString(meters);
                            tmp = tmp.concat("<td class=\"t4\" nowrap>" + distance + "</td></tr>");
                        }

                        tmp = String.format(tmp, 2);
                        tmp = tmp.concat("<tr><td>&nbsp;</td></tr>");
                    }
                }
                i++;
            }
            // After the loop i equals the number of results, so with three items both variants
            // label the final point 'C' with items.get(2). The round tour then adds the closing
            // segment with its icon, mode and the distance of its first step.
            if (routingContainer.isRoundTour()) {
                tmp = tmp.concat("<tr><td rowspan=\"3\" class=\"t1a\">" + Character.toString((char)(startValue + i - 1)) + "<div class=\"l2\" /></td>");
                tmp = tmp.concat("<td colspan=\"5\" class=\"t2\" nowrap>" + escapeHtml(DnDListAdapter.convertAddressToString(items.get(i - 1))) + "</td></tr>");

                // An empty mode matches no keyword, so the icon comes from the selected routing
                // network.
                String travelMode = getTravelModeDrawable("");
                tmp = tmp.concat("<tr><td rowspan=\"2\" class=\"i1\"><img src=\"file:///android_asset/" + travelMode + "\"/></td>");

                String mode = Routing.getTravelModeFromNetwork();
                tmp = tmp.concat("<td colspan=\"3\" class=\"t3\">" + mode + "</td>");

                String distance = routingContainer.getResult(-1).getRoutes().get(0).getLegs().get(0).getSteps().get(0).getDistance().getText();
                if (distance != null) {
                    int meters = Integer.parseInt(distance.substring(0, distance.length() - 1));
                    distance = getRoundedMetersString(meters);
                    tmp = tmp.concat("<td class=\"t4\" nowrap>" + distance + "</td></tr>");

                    tmp = tmp.concat("<tr><td>&nbsp;</td></tr>");
                }
            } else {
                tmp = tmp.concat("<tr><td rowspan=\"3\" class=\"t1a\">" + Character.toString((char)(startValue + i)) + "<div class=\"l2\" /></td>");
                tmp = tmp.concat("<td colspan=\"5\" class=\"t2\" nowrap>" + escapeHtml(DnDListAdapter.convertAddressToString(items.get(i))) + "</td></tr>");
            }

            templateTmp.assign("content", tmp);

            //Add current Statistics
            String length = UnitUtils.getReadableDistance(tourOrPoi.getLength());
            // The overall length and duration are assigned only when present; a time of 0 or less
            // is left out.
            if(length != null) {
            	templateTmp.assign("lengthAll", length);
            }
            if (tourOrPoi.getTime() > 0) {
            	String time = TimeFormat.format(TimeFormat.Format.HH_HOURS_MM_MINUTES, tourOrPoi.getTime());
            	templateTmp.assign("durationAll", time);
            }

            // The rendered HTML becomes the result for onPostExecute; every early return above
            // yields null instead.
            return templateTmp.out();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The base URL points at the cache directory so relative references in the page
            // resolve there.
            webView.loadDataWithBaseURL("file:///" + cacheDir + File.separator, (String)result, "text/html", "utf-8", "");

            super.onPostExecute(result);
        }

        /**
         * Maps a mode string to an asset icon by substring tests, and the order matters:
         * UNDERGROUND and COMMUTERTRAIN are tested before TRAIN because both contain "TRAIN". An
         * unmatched mode falls back to the selected network, and to the walking icon if that
         * matches no rule either.
         */
        private String getTravelModeDrawable(String travelMode) {
            if (travelMode.contains("WALKING") || travelMode.contains("HIKING")) {
                return "symbol_fussgaenger.png";
            } else if (travelMode.contains("CYCLING") || travelMode.contains("BIKE")) {
                return "symbol_radfahren.png";
            } else if (travelMode.contains("UNDERGROUND")) {
                return "symbol_ubahn.png";
            } else if (travelMode.contains("COMMUTERTRAIN")) {
                return "symbol_sbahn.png";
            } else if (travelMode.contains("BUS")) {
                return "symbol_bus.png";
            } else if (travelMode.contains("TRAM")) {
                return "symbol_tram.png";
            } else if (travelMode.contains("TRAIN")) {
                return "symbol_regionalbahn.png";
            } else if (travelMode.contains("CABLERAILWAY")) {
                return "symbol_seilbahn.png";
            } else if (travelMode.contains("SHIP")) {
                return "symbol_schiff.png";
            } else {
                String routingNetwork = Routing.getSelectedRoutingNetwork().getName();
                if (routingNetwork.equals("hikingTourTrail")) {
                    return "symbol_fussgaenger.png";
                }
                if (routingNetwork.equals("cycling") || routingNetwork.equals("longDistanceCyclingTrack") || routingNetwork.equals("transalpMountainbiking")) {
                    return "symbol_radfahren.png";
                }
            }
            return "symbol_fussgaenger.png";
        }

        /**
         * Works on icon file names from getTravelModeDrawable and returns fixed German labels; the
         * walking icon and anything unmatched give "Fußweg".
         */
        private String getProductName(String travelMode) {
            if (travelMode.contains("bus")) {
                return "Bus";
            } else if (travelMode.contains("radfahren")) {
                return "Radfahren";
            } else if (travelMode.contains("regionalbahn")) {
                return "Regionalbahn";
            } else if (travelMode.contains("sbahn")) {
                return "S-Bahn";
            } else if (travelMode.contains("schiff")) {
                return "Schiff";
            } else if (travelMode.contains("seilbahn")) {
                return "Seilbahn";
            } else if (travelMode.contains("tram")) {
                return "Tram";
            } else if (travelMode.contains("ubahn")) {
                return "U-Bahn";
            }
            return "Fu\u00dfweg";
        }

        /**
         * From 100 m on, shows whole kilometres plus one truncated decimal with a comma, so 1234
         * gives "1,2 km" and 850 gives "0,8 km"; below that 99 gives "99 m".
         */
        private String getRoundedMetersString(int meters) {
            String result;
            if ((meters / 100) > 0) {
                result = ((meters / 1000) + "," + ((meters / 100) % 10) + " km");
            } else {
                result = meters + " m";
            }
            return result;
        }

        /**
         * Besides HTML encoding, "%" becomes "&#37;" so text inserted into tmp cannot act as a
         * format specifier in the later String.format calls; null stays null.
         */
        private String escapeHtml(String text) {
            return text == null ? null : TextUtils.htmlEncode(text).replace("%", "&#37;");
        }
    }

    /**
     * Track data is ignored by this fragment.
     */
    @Override
    public void onNewTrackData(GPXTrack newTrackData) {
    }

    /**
     * Only ever sets the saved-offline flag, when the id is in the saved set; it never clears it.
     */
    private void updateOfflineState(DetailedTourOrPoi tourOrPoi) {
        // Offline-Status pruefen
        HashSet<String> saveOfflineSet = OAApiV1.instance(getActivity()).getSaveOfflineSet();
        if (saveOfflineSet.contains(tourOrPoi.getId())) {
            tourOrPoi.setSavedOffline(true);
        }
    }
}

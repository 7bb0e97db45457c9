/*
 * Requests routes for single legs between two addresses from the routing.outdooractive.com routing
 * service, parses the JSON reply with Gson into RoutingResult or Crossings, and stores finished
 * multi-leg plans as tours. The selected network is lazy static state; choosing it copies its
 * speed into the RoutingContainer singleton, and createStandardRoutingOptions then reads that
 * speed and the cost mode from there. The public getRoutingGeometry sends transit legs to the
 * mixed engine and other legs to the standard or ski engine, with one OSRM retry for the standard
 * engine. CalculateRouteTask fills missing legs in the background before store turns the container
 * into a DetailedTourOrPoi. Further helpers map travel mode strings to marker drawables and those
 * drawables to line colours.
 */
package de.mirorix.routing;

import android.app.Activity;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri.Builder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.routeguidance.Crossings;
import de.mirorix.utils.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Routing {

    public final static String ROUTING_READY_DISTANCE = "ROUTING_DISTANCE";
    public final static String ROUTING_READY_DURATION = "ROUTING_DURATION";
    public final static String ROUTING_READY_GEOMETRY = "ROUTING_GEOMETRY";
    public final static String ROUTING_LISTPOSITION_KEY = "ROUTING_LISTPOSITION";
    public final static String ROUTING_ITEMS_KEY = "ROUTING_ITEMS";
    public final static String ROUTING_MAPMODE_KEY = "ROUTING_MODE";

    /**
     * Shared by every request built here, so changing it affects every leg computed afterwards;
     * set lazily by getSelectedRoutingNetwork or explicitly by setSelectedRoutingNetwork.
     */
    private static RoutingNetwork selectedRoutingNetwork = null;

    private final static String header = "application/json";
    private final static String headerType = "Accept";

    /**
     * Values of RoutingContainer.getCostf() that getCostf turns into the service's cost names; any
     * other value is sent as network.
     */
    private static final int NETWORK = 0;
    private static final int SHORTWAY = 1;
    private static final int FASTWAY = 2;
    private static final int FLATWAY = 3;


    /**
     * On first use it takes the first configured network, which exists because getSelectedNetworks
     * falls back to Outdoor, and copies its speed into the container; later calls return the
     * cached network without touching the speed.
     */
    public static RoutingNetwork getSelectedRoutingNetwork() {
        if (selectedRoutingNetwork == null) {
            selectedRoutingNetwork = RoutingNetwork.getSelectedNetworks().get(0);
            RoutingContainer.instance().setSpeed(selectedRoutingNetwork.getSpeed());
        }
        return selectedRoutingNetwork;
    }

    /**
     * getNetworkByName returns Outdoor for an unknown name, so a bad name switches the selection
     * to Outdoor instead of leaving it unchanged, and the container speed is replaced by the new
     * network's speed.
     */
    public static void setSelectedRoutingNetwork(String newNetworkConfigName) {
        selectedRoutingNetwork = RoutingNetwork.getNetworkByName(newNetworkConfigName);
        if (selectedRoutingNetwork != null) {
            RoutingContainer.instance().setSpeed(selectedRoutingNetwork.getSpeed());
        }
    }

    /**
     * Null if either address is missing; transit legs pass listPos on so their per-leg options can
     * be found, all others take the standard or ski path with its OSRM retry.
     */
    public static RoutingResult getRoutingGeometry(Address fromAddr, Address toAddr, boolean isOepnvItem, int listPos) {
        if (fromAddr != null && toAddr != null) {
            if (isOepnvItem) {
                return getRoutingGeometryWithOepnv(fromAddr, toAddr, listPos);
            } else {
                return getRoutingGeometry(fromAddr, toAddr);
            }
        } else {
            return null;
        }
    }

    public static RoutingResult getRoutingGeometry(Address fromAddr, Address toAddr) {
        if (fromAddr != null && toAddr != null) {
            // RoutingNetwork does not override equals, so this is an identity check against the
            // LiftsAndPists constant; only that network uses the ski engine.
            final RoutingEngine routingEngine = getSelectedRoutingNetwork().equals(RoutingNetwork.LiftsAndPists) ?
                    RoutingEngine.SKI : RoutingEngine.STANDARD;
            return getRoutingGeometry(fromAddr, toAddr, routingEngine);
        } else {
            return null;
        }
    }

    /**
     * Same request as a normal leg plus crossings=1, but without the OSRM retry, so an invalid
     * reply simply gives null.
     */
    public static RoutingResult getRoutingGeometryWithCrossings(Address fromAddr, Address toAddr) {
        if (fromAddr != null && toAddr != null) {
            final RoutingEngine routingEngine = getSelectedRoutingNetwork().equals(RoutingNetwork.LiftsAndPists) ?
                    RoutingEngine.SKI : RoutingEngine.STANDARD;

            final Builder routingOptions = createStandardRoutingOptions(getSelectedRoutingNetwork(), routingEngine);
            if (routingOptions != null) {
                routingOptions.appendQueryParameter("crossings", "1");
                return executeRoutingRequest(routingOptions, fromAddr, toAddr);
            }
        }
        return null;
    }


    /**
     * The geometry must be space-separated lng,lat pairs; they are sent as lat,lng. Example:
     * "11.2,47.5 11.3,47.6" becomes &q=from:47.5,11.2+to:47.6,11.3. Parsing happens outside the
     * try, so a malformed pair throws to the caller, while an empty or null geometry returns null
     * without a request.
     */
    public static Crossings getCrossingsForGeometry(String geometry) {

        RoutingEngine routingEngine = RoutingEngine.CROSSINGS;
        Builder uriBuilder = null;
        Crossings result = null;

        if (geometry != null && geometry.length() > 0) {
            uriBuilder = new Builder();
            uriBuilder.scheme("https");
            uriBuilder.authority("routing.outdooractive.com");
            uriBuilder.path(routingEngine.getPath());
            uriBuilder.appendQueryParameter("format", "js");
            uriBuilder.appendQueryParameter("buffer", "10");

            String apiKey = AppProperties.getApiSettings().getApiKey();
            uriBuilder.appendQueryParameter("app", apiKey);



            String[] coords = geometry.split(" ");
            String lng, lat;
            String linePoints = "";

            for (int i = 0; i < coords.length; i++) {
                String[] point = coords[i].split(",");
                // Parsing and re-printing normalises the number text, e.g. "47.50" is sent as
                // "47.5"; a non-numeric part throws NumberFormatException here.
                lat = String.valueOf(Double.valueOf(point[1]));
                lng = String.valueOf(Double.valueOf(point[0]));
                // Only the first point gets from:, every later one +to:, so n points give one from
                // segment and n-1 to segments.
                linePoints = linePoints.concat(linePoints.equals("") ? "&q=from:" : "+to:");
                linePoints = linePoints.concat(lat + "," + lng);

            }

            // The points are appended to the built URI text rather than added with
            // appendQueryParameter, so the + and : separators reach the server unencoded.
            String mobileRoutingRequest = uriBuilder.build().toString().concat(linePoints);

            InputStream mobileResult = getFromWeb(mobileRoutingRequest);
            if (mobileResult != null) {
                try {
                    JsonReader jReader = new JsonReader(new InputStreamReader(mobileResult, "UTF-8"));

                    Gson gson = new Gson();
                    result = (Crossings) gson.fromJson(jReader, Crossings.class);

                    // A null parse result fails on getStatus and, like any parse error, is caught,
                    // so the method then returns null.
                    Log.i(Routing.class, "CROSSINGS_RESULT_STATUS: "+result.getStatus());

                    if (result.isValid()) {
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Tries the given engine once; if that gives no valid result and the engine is STANDARD, it
     * recurses once with OSRM. The OSRM call cannot recurse again, so at most two requests are
     * made, and the ski engine gets no retry.
     */
    private static RoutingResult getRoutingGeometry(Address fromAddr, Address toAddr, RoutingEngine routingEngine) {
        final Builder routingOptions = createStandardRoutingOptions(getSelectedRoutingNetwork(), routingEngine);
        RoutingResult result = null;

        if (routingOptions != null) {
            result = executeRoutingRequest(routingOptions, fromAddr, toAddr);
            if (result != null) {
                return result;
            }
        }

        // wenn die Standard-Geometrie-Route nicht zum gewünschten Ergebnis führt, werden jetzt OSRM-Routen befragt:
        if (routingEngine == RoutingEngine.STANDARD) {
            Log.i(Routing.class, "No valid routing result found. Trying again using OSRM.");

            result = getRoutingGeometry(fromAddr, toAddr, RoutingEngine.OSRM);
        }

        return result;
    }

    private static RoutingResult getRoutingGeometryWithOepnv(Address fromAddr, Address toAddr, int listPos) {
        // The request departs now: local date as yyyyMMdd and time as HHmm, e.g. 14:05 is sent as
        // 1405.
        final Builder routingOptions = createStandardRoutingOptions(getSelectedRoutingNetwork(), RoutingEngine.OEPNV);

        if (routingOptions != null) {
            Calendar cal = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            routingOptions.appendQueryParameter("itdDate", sdf.format(cal.getTime()));

            sdf = new SimpleDateFormat("HHmm");
            routingOptions.appendQueryParameter("itdTime", sdf.format(cal.getTime()));

            routingOptions.appendQueryParameter("itdTripDateTimeDepArr", "dep");


            // Shifts listPos into the container's option index by counting transit positions up to
            // listPos. The loop stops at the first larger entry, so it counts all of them only if
            // the list is ascending. Example: positions [1, 3] and listPos 3 give additionalStops
            // 2 and option index 5.
            int additionalStops = 0;
            ArrayList<Integer> positions = RoutingContainer.instance().getPositionsOfOepnvItems();

            int i = 0;
            while (i < positions.size() && listPos >= positions.get(i)) {
                i++;
                additionalStops++;
            }

            // Element 0 of the option list sets bikeTakeAlong and element 1 the three
            // includedMeans/inclMOT flags; without an option list all four are sent as 0.
            if (RoutingContainer.instance().getOption(listPos + additionalStops) != null) {
                if (RoutingContainer.instance().getOption(listPos + additionalStops).get(0)) {
                    routingOptions.appendQueryParameter("bikeTakeAlong", "1");
                } else {
                    routingOptions.appendQueryParameter("bikeTakeAlong", "0");
                }

                if (RoutingContainer.instance().getOption(listPos + additionalStops).get(1)) {
                    routingOptions.appendQueryParameter("includedMeans", "1");
                    routingOptions.appendQueryParameter("inclMOT_0", "1");
                    routingOptions.appendQueryParameter("inclMOT_1", "1");
                } else {
                    routingOptions.appendQueryParameter("includedMeans", "0");
                    routingOptions.appendQueryParameter("inclMOT_0", "0");
                    routingOptions.appendQueryParameter("inclMOT_1", "0");
                }
            } else {
                routingOptions.appendQueryParameter("bikeTakeAlong", "0");
                routingOptions.appendQueryParameter("includedMeans", "0");
                routingOptions.appendQueryParameter("inclMOT_0", "0");
                routingOptions.appendQueryParameter("inclMOT_1", "0");
            }

            final RoutingResult result = executeRoutingRequest(routingOptions, fromAddr, toAddr);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Always returns a builder; every request carries the cost name, speed, snap presets with the
     * network's server name, js format, jsgeom and the app key. A container speed of 0 means unset
     * and falls back to the network default. Example: Cycling, costf 2, container speed 0 gives
     * costff=(sport-preset cycling fastest 15).
     */
    private static Builder createStandardRoutingOptions(RoutingNetwork routingNetwork, RoutingEngine routingEngine) {
        Builder uriBuilder = null;
        uriBuilder = new Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("routing.outdooractive.com");
        uriBuilder.path(routingEngine.getPath());

        String rspeed = "";
        if (RoutingContainer.instance().getSpeed() != 0) {
            rspeed = Integer.toString(RoutingContainer.instance().getSpeed());
        } else {
            rspeed = Integer.toString(routingNetwork.getSpeed());
        }

        String costf = getCostf();

        uriBuilder.appendQueryParameter("costff", String.format("(sport-preset %s %s %s)", routingNetwork.getName(), costf, rspeed));
        uriBuilder.appendQueryParameter("fromsnap", String.format("(preset 100 %s)", routingNetwork.getName()));
        uriBuilder.appendQueryParameter("tosnap", String.format("(preset 100 %s)", routingNetwork.getName()));
        uriBuilder.appendQueryParameter("format", "js");
        uriBuilder.appendQueryParameter("jsgeom", "(string 0 1 2)");

        String apiKey = AppProperties.getApiSettings().getApiKey();
        uriBuilder.appendQueryParameter("app", apiKey);
        return uriBuilder;
    }

    /**
     * From and to are appended as raw text after the encoded query, as in the crossings request.
     * Only a reply whose isValid is true is returned; a missing stream, an unreadable body or an
     * invalid status gives null.
     */
    private static RoutingResult executeRoutingRequest(Builder uriBuilder, Address fromAddr, Address toAddr) {
        String fromTo = "&q=from:";
        fromTo = fromTo.concat(RoutingUtils.addressToLatLng(fromAddr)).concat("+to:").concat(RoutingUtils.addressToLatLng(toAddr));
        final String routingRequest = uriBuilder.build().toString().concat(fromTo);

        final InputStream routingResult = getFromWeb(routingRequest);
        if (routingResult != null) {
            try {
                final JsonReader jReader = new JsonReader(new InputStreamReader(routingResult, "UTF-8"));

                final Gson gson = new Gson();
                final RoutingResult result = gson.fromJson(jReader, RoutingResult.class);

                Log.i(Routing.class, "ROUTING_RESULT_STATUS: "+result.getStatus());

                if (result.isValid()) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The HTTP status is not inspected; the body of any response goes to the caller, whose
     * validity check decides. Any exception while executing leads to a null stream.
     */
    private static InputStream getFromWeb(final String requestString) {
        // the api key is masked in the log output
        Log.e(Routing.class, "ROUTING_REQUEST: " + requestString.replaceAll("([?&]app=)[^&]*", "$1***"));

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(requestString);

        final String userAgentName = OAApiV1.instance(MyApplication.getAppContext()).getUserAgentHeaderValue();

        // Set User Agent
        httpGet.addHeader("User-Agent", userAgentName);
        // Asks for JSON, which both parsers in this class expect.
        httpGet.addHeader(headerType, header);

        InputStream inputstream = null;
        try {
            HttpResponse response = httpClient.execute(httpGet);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                inputstream = entity.getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputstream;
    }

    public static String getTravelModeFromNetwork() {
        // Goes through getSelectedRoutingNetwork, so it also triggers the lazy selection and its
        // speed update.
        return getSelectedRoutingNetwork().getTravelMode().getName();
    }

    /**
     * Returns the resource id of the appropriate drawable for given travel mode
     */
    public static int getTravelModeDrawable(String mode) {
        // Matching is by substring, so order matters: COMMUTERTRAIN must be tested before TRAIN,
        // which it contains. Returns -1 when nothing matches, which getPolyLineColor draws in red;
        // a null mode throws.
        int ret = -1;
        if (mode.contains("WALKING") || mode.contains("HIKING")) {
            ret = R.drawable.marker_fussgaenger;
        } else if (mode.contains("CYCLING") || mode.contains("BIKE")) {
            ret = R.drawable.marker_radfahren;
        } else if (mode.contains("UNDERGROUND")) {
            ret = R.drawable.marker_ubahn;
        } else if (mode.contains("COMMUTERTRAIN")) {
            ret = R.drawable.marker_sbahn;
        } else if (mode.contains("BUS")) {
            ret = R.drawable.marker_bus;
        } else if (mode.contains("TRAM")) {
            ret = R.drawable.marker_tram;
        } else if (mode.contains("TRAIN")) {
            ret = R.drawable.marker_regionalbahn;
        } else if (mode.contains("CABLERAILWAY")) {
            ret = R.drawable.marker_seilbahn;
        } else if (mode.contains("SHIP")) {
            ret = R.drawable.marker_schiff;
        }

        return ret;
    }

    public static int getSelectedTravelModeDrawable() {
        final RoutingNetwork selectedNetwork = getSelectedRoutingNetwork();
        // Compares the server-side name, not the config name.
        return getDefaultTravelModeDrawable(selectedNetwork.getName());
    }

    public static int getDefaultTravelModeDrawable(String routingNetworkName) {
        // Because names are shared, Racingbike ("cycling") matches Cycling and MTB matches
        // Transalp, so every biking network gets the bike icon, while Outdoor, ski and any other
        // name get the walker icon.
        if (routingNetworkName.equals(RoutingNetwork.Outdoor.getName())) {
            return R.drawable.marker_fussgaenger;
        } else if (routingNetworkName.equals(RoutingNetwork.Cycling.getName()) || routingNetworkName.equals(RoutingNetwork.LongDistanceCycling.getName()) || routingNetworkName.equals(RoutingNetwork.Transalp.getName())) {
            return R.drawable.marker_radfahren;
        } else {
            return R.drawable.marker_fussgaenger;
        }
    }

    public static int getPolyLineColor(int modeResourceId) {
        // Every colour uses alpha 200; walking, cycling, -1 and any unknown id share the same red.
        if (modeResourceId == R.drawable.marker_fussgaenger || modeResourceId == R.drawable.marker_radfahren || modeResourceId == -1) {
            return Color.argb(200, 255, 50, 50);
        } else if (modeResourceId == R.drawable.marker_bus) {
            return Color.argb(200, 154, 27, 92);
        } else if (modeResourceId == R.drawable.marker_regionalbahn) {
            return Color.argb(200, 155, 155, 155);
        } else if (modeResourceId == R.drawable.marker_sbahn) {
            return Color.argb(200, 93, 167, 44);
        } else if (modeResourceId == R.drawable.marker_schiff) {
            return Color.argb(200, 60, 148, 166);
        } else if (modeResourceId == R.drawable.marker_seilbahn) {
            return Color.argb(200, 51, 51, 51);
        } else if (modeResourceId == R.drawable.marker_tram) {
            return Color.argb(200, 193, 0, 0);
        } else if (modeResourceId == R.drawable.marker_ubahn) {
            return Color.argb(200, 0, 157, 226);
        } else {
            // schlimmstenfalls machen wir die linie einfach nochmal rot (falls mode irgendwas anderes ist)
            return Color.argb(200, 255, 50, 50);
        }
    }

    /**
     * Example: costf 1 gives "shortest"; values outside 0 to 3 fall back to "network".
     */
    private static String getCostf() {
        int costf = RoutingContainer.instance().getCostf();

        if (costf == NETWORK) {
            return "network";
        } else if (costf == SHORTWAY) {
            return "shortest";
        } else if (costf == FASTWAY) {
            return "fastest";
        } else if (costf == FLATWAY) {
            return "flat";
        } else {
            return "network";
        }
    }

    /**
     * Does nothing unless every leg has a result. Without a title the tour is stored under id
     * "temp" only, for its details, and no toast is shown.
     */
    private static void store(Activity activity, RoutingContainer routingContainer) {
        final ArrayList<Integer> missParts = routingContainer.checkResults();
        if (missParts.size() == 0) {
            // Titled tours use the container's object id.
            String id = (routingContainer.getTitle() == null) ? "temp" : routingContainer.getObjectId();

            DetailedTourOrPoi routingTour = new DetailedTourOrPoi();
            routingTour.setId(id);
            routingTour.setTitle(routingContainer.getTitle());

            final RoutingResultExtractor extractor = new RoutingResultExtractor(routingContainer);
            // The extractor copies the values of all leg results into the tour before it is saved
            // or cached.
            extractor.fillAllTourValues(routingTour);

            if (routingContainer.getTitle() != null) {
                // add and save if title is set
                FavoritesAccess.addPlannedRoute(activity, routingTour);
                Toast.makeText(activity, R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_, Toast.LENGTH_LONG).show();
            } else {
                // the details screen reads an unsaved plan from the storage too, under "temp"
                OAApiV1.instance(activity).cacheDetailedGsonToInternalStorage(id, routingTour);
            }
        }
    }

    public static void storeAsRoutingTour(Activity activity, RoutingContainer routingContainer) {
        // Same as the three-argument form without a callback.
        storeAsRoutingTour(activity, routingContainer, null);
    }

    /**
     * With every leg present, the tour is stored and the callback runs on the calling thread right
     * away; otherwise the missing legs are calculated first and the task stores and calls back
     * only if all of them succeed.
     */
    public static void storeAsRoutingTour(Activity activity, RoutingContainer routingContainer, Runnable callback) {
        // Prüfen, ob die Teil-Routen schon berechnet wurden
        ArrayList<Integer> missingParts = routingContainer.checkResults();
        if (missingParts.size() == 0) {
            store(activity, routingContainer);
            if (callback != null) {
                callback.run();
            }
        } else {
            new CalculateRouteTask(activity, routingContainer, callback, true).runOnThreadPool();
        }
    }

    public static void calculateRouting(Activity activity, RoutingContainer routingContainer) {
        // Only fills missing legs into the container; nothing is stored and no callback runs.
        new CalculateRouteTask(activity, routingContainer, null, false).runOnThreadPool();
    }

    /**
     * Progress-dialog task that requests each missing leg in turn and writes the results into the
     * shared container.
     */
    private static class CalculateRouteTask extends LoadWithProgressTask<Void, Void, Void> {
        private RoutingContainer mRoutingContainer;
        private boolean mStoreAsRoutingTour;
        private Runnable mCallback;

        public CalculateRouteTask(Activity activity, RoutingContainer routingContainer, Runnable callback, boolean storeAsRoutingTour) {
            super(activity, R.string._Ihre_Route_wir_berechnet___);
            mRoutingContainer = routingContainer;
            mStoreAsRoutingTour = storeAsRoutingTour;
            mCallback = callback;
        }

        @Override
        protected void onDialogCancelled() {
            // cancel(false) does not interrupt a running request; the loop checks isCancelled
            // before each next leg.
            cancel(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Integer> oepnvPositions = mRoutingContainer.getPositionsOfOepnvItems();
            ArrayList<Integer> missingParts = mRoutingContainer.checkResults();

            for (int i = 0; i < missingParts.size() && !isCancelled(); i++) {
                RoutingResult result;

                // Key -1 is the closing leg from the last item back to the first, which never uses
                // the transit engine.
                if (missingParts.get(i) == -1) {
                    result = getRoutingGeometry(mRoutingContainer.getItem(mRoutingContainer.getItemsSize() - 1), mRoutingContainer.getItem(0));
                } else {
                    // Other keys map by integer division to items k/2 and k/2+1, so keys 4 and 5
                    // both mean items 2 and 3, and k/2 is the leg position checked against the
                    // transit positions.
                    result = getRoutingGeometry(mRoutingContainer.getItem(missingParts.get(i) / 2),
                            mRoutingContainer.getItem(missingParts.get(i) / 2 + 1),
                            oepnvPositions.contains(missingParts.get(i) / 2),
                            missingParts.get(i) / 2);
                }

                if (result != null) {
                    mRoutingContainer.putResult(missingParts.get(i), result);
                } else {
                    // One failed leg cancels the task; legs already fetched stay in the container,
                    // so a later run only requests what is still missing.
                    cancel(false);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Re-checks completeness, so any missing leg, not only a cancellation, ends in the
            // error toast.
            if (!isCancelled() && (mRoutingContainer.checkResults().size() == 0)) {
                if (mStoreAsRoutingTour) {
                    store(getActivity(), mRoutingContainer);

                    if (mCallback != null) {
                        mCallback.run();
                    }
                }
            } else {
                onCancelled();
            }
        }

        @Override
        protected void onCancelled() {
            // Hides the progress dialog first so the toast is not covered.
            hideProgress();

            Toast.makeText(getActivity(),
                    R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_,
                    Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Each engine is a path on the routing host; CROSSINGS serves only getCrossingsForGeometry and
     * OSRM serves only as the retry for STANDARD.
     */
    private static enum RoutingEngine {
        STANDARD("routingengine/getroute"),
        OSRM("r/osrm"),
        OEPNV("routingengine/mixed"),
        SKI("routingengine/ski"),
        CROSSINGS("routingengine/crossings");

        private String path;

        private RoutingEngine(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }



}

/*
 * Defines a fixed set of seven routing profiles, each pairing the server-side network name used in
 * requests with a config name, default speed, hint text, two icons and a travel mode.
 * getSelectedNetworks filters them by a comma-separated app string resource and caches the list on
 * first call, while getNetworkByName looks one up by config name. New instances can only be made
 * by the private constructor, so code elsewhere can compare against these constants by identity.
 */
package de.mirorix.routing;

import android.graphics.drawable.Drawable;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutingNetwork {
    /**
     * Server names repeat: Cycling and Racingbike both send "cycling", MTB and Transalp both
     * "transalpMountainbiking", differing in speed and icons; config names stay unique and are
     * what configuration and lookup use.
     */
    public final static RoutingNetwork Outdoor = new RoutingNetwork("hikingTourTrail", "Outdoor", 4, R.string.Wandern, R.drawable.icon_wandern_grey, R.drawable.icon_wandern_white, TravelMode.Hiking);
    public final static RoutingNetwork Cycling = new RoutingNetwork("cycling", "Cycling", 15, R.string.Radfahren, R.drawable.icon_rad_grey, R.drawable.icon_rad_white, TravelMode.Biking);
    public final static RoutingNetwork LongDistanceCycling = new RoutingNetwork("longDistanceCyclingTrack", "LongDistanceCycling", 15, R.string.Fernradwege, R.drawable.icon_fernrad_grey, R.drawable.icon_fernrad_white, TravelMode.Biking);
    public final static RoutingNetwork MTB = new RoutingNetwork("transalpMountainbiking", "MTB", 12, R.string.Mountainbike, R.drawable.icon_mountainbike_grey, R.drawable.icon_mountainbike_white, TravelMode.Biking);
    public final static RoutingNetwork Racingbike = new RoutingNetwork("cycling", "RacingBike", 20, R.string.Rennrad, R.drawable.icon_rennrad_grey, R.drawable.icon_rennrad_white, TravelMode.Biking);
    public final static RoutingNetwork Transalp = new RoutingNetwork("transalpMountainbiking", "Transalp", 11, R.string.Mountainbike_Transalp, R.drawable.icon_mtb_transalp_grey, R.drawable.icon_mtb_transalp_white, TravelMode.Biking);
    public final static RoutingNetwork LiftsAndPists = new RoutingNetwork("ski", "Skiing", 15, R.string.Skifahren, R.drawable.icon_skifahrer_grey, R.drawable.icon_skifahrer_white, TravelMode.Skiing);

    /**
     * This order fixes the order of the selected list, so the default selection is the first
     * configured network in this order, not in the order of the config string.
     */
    private static final RoutingNetwork[] AvailableNetworks = { Outdoor, Cycling, LongDistanceCycling, MTB, Racingbike, Transalp, LiftsAndPists };
    /**
     * Config names are matched exactly after splitting on commas, so a space beside a name
     * prevents a match. Example: "MTB,Outdoor" gives [Outdoor, MTB]. An empty match falls back to
     * Outdoor, so the list is never empty.
     */
    public static List<RoutingNetwork> getSelectedNetworks() {
        if (SelectedNetworks == null) {
            final String selectedNetworksString = MyApplication.getStringValue(R.string.tour_planner_network_selectors);
            final ArrayList<String> selectedNetworksList = new ArrayList<String>(Arrays.asList(selectedNetworksString.split(",")));
            SelectedNetworks = new ArrayList<RoutingNetwork>();
            for (RoutingNetwork network : AvailableNetworks) {
                if (selectedNetworksList.contains(network.getConfigName())) {
                    SelectedNetworks.add(network);
                }
            }
            if (SelectedNetworks.size() == 0) {
                SelectedNetworks.add(Outdoor);
            }
        }

        return SelectedNetworks;
    }

    private static List<RoutingNetwork> SelectedNetworks = null;

    /**
     * A null or unknown name returns Outdoor rather than null.
     */
    public static RoutingNetwork getNetworkByName(String networkName) {
        for (RoutingNetwork network : AvailableNetworks) {
            if (network.getConfigName().equals(networkName)) {
                return network;
            }
        }

        return Outdoor;
    }

    private String mName;
    private String mConfigName;
    /**
     * Default speed, sent only while the container speed is 0.
     */
    private int mSpeed;
    private int mHintResourceId;
    private int mGreyIconResourceId;
    private int mWhiteIconResourceId;
    private TravelMode mTravelMode;

    private RoutingNetwork(String name, String configName, int speed, int hintResId, int greyIconResId, int whiteIconResId, TravelMode mode) {
        mName = name;
        mConfigName = configName;
        mSpeed = speed;
        mHintResourceId = hintResId;
        mGreyIconResourceId = greyIconResId;
        mWhiteIconResourceId = whiteIconResId;
        mTravelMode = mode;
    }

    public String getName() {
        return mName;
    }

    public String getConfigName() {
        return mConfigName;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public String getHint() {
        return MyApplication.getStringValue(mHintResourceId);
    }

    public Drawable getGreyIcon() {
        return MyApplication.getAppResources().getDrawable(mGreyIconResourceId);
    }

    public int getWhiteIconResourceId() {
        return mWhiteIconResourceId;
    }

    public TravelMode getTravelMode() {
        return mTravelMode;
    }
}

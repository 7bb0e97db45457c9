package de.mirorix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import de.mirorix.application.MyApplication;

public class NetworkUtils {

	/**
	 * Ermittelt, ob eine Netzwerkverbindung besteht, egal ob per Mobilen-Verbindung oder WLAN
	 * @return ob die App mit dem Netzwerk verbunden werden kann
	 */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		return (info != null) && info.isConnectedOrConnecting();
	}
	
	/**
	 * Ermittelt, ob eine WLAN-Verbindung besteht.
	 * @return ob WLAN-Verbindung besteht
	 */
	public static boolean isWifiAvailable() {
		NetworkInfo info = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo can return null on devices without WLAN hardware. That case counts
		// as not connected.
		return (info != null) && info.isConnected();
	}

	/**
	 * Ermittelt, ob eine aktive, aber langsame Netzwerkverbindung besteht.
	 * @return ob eine Verbindung besteht, die nicht schnell ist
	 */
	public static boolean isBadNetworkConnection() {
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		// No active network counts as not bad. Any type that is not fast counts as bad.
		return (info != null) && !isFastNetworkConnection(info);
	}
	
	/**
	 * Ermittelt, ob eine gute schnelle Netzwerkverbindung besteht.
	 * @param info networkinfo
	 * @return ob eine gute Netzwerkverbindung besteht
	 */
	private static boolean isFastNetworkConnection(NetworkInfo info){

		Log.d(NetworkUtils.class, "network type: " + info.getTypeName() + ", subtype: " + info.getSubtypeName());

		boolean goodConnection = false;

		switch (info.getType()){

			//
			// WIFI 	fast
			//
			case ConnectivityManager.TYPE_WIFI:
				goodConnection = true;
				break;

			//
			// MOBILE 	abhaengig vom Subtyp
			//			
			case ConnectivityManager.TYPE_MOBILE:
				goodConnection = isFastMobileConnection(info.getSubtype());
				break;

			//
			// sonstige Netzwerktypen
			//
			default:
				goodConnection = false;				

		}

		return goodConnection;

	}
	
	/**
	 * Ermittelt anhand der Netzwerkklasse, ob es sich um ein hinreichend gutes Netzwerk handelt
	 * @param networkType int der Netzwerkklasse
	 * @return boolean ob Verbindung gut genug
	 */
	private static boolean isFastMobileConnection(int networkType){

		boolean goodConnection = false;

		// The listed 3G and 4G subtypes count as fast. GPRS, EDGE, CDMA, 1xRTT and unknown
		// subtypes count as slow.
		switch (networkType){

			case TelephonyManager.NETWORK_TYPE_UMTS:
				goodConnection = true;
				break;

			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				goodConnection = true;
				break;

			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				goodConnection = true;
				break;

			case TelephonyManager.NETWORK_TYPE_HSDPA:
				goodConnection = true;
				break;

			case TelephonyManager.NETWORK_TYPE_HSUPA:
				goodConnection = true;
				break;

			case TelephonyManager.NETWORK_TYPE_HSPA:
				goodConnection = true;
				break;

			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				goodConnection = true;
				break;

			case TelephonyManager.NETWORK_TYPE_LTE:
				goodConnection = true;
				break;

			case TelephonyManager.NETWORK_TYPE_EHRPD:
				goodConnection = true;
				break;

			case TelephonyManager.NETWORK_TYPE_HSPAP:
				goodConnection = true;
				break;

			// alle anderen Typen gelten als langsam
			default:
				break;

		}

		return goodConnection;

	}
	
	/**
	 * Liefert den ConnectivityManager, der fuer die Ermittlung des Netzwerkstatus notig ist
	 * @return ConnectivityManager
	 */
	private static ConnectivityManager getConnectivityManager(){
		// Uses the application context, so no activity has to be passed in.
		return (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

}

/*
 * Checks whether the device has a connected Wi-Fi or mobile network, using the Context given to
 * the constructor to reach the system connectivity service.
 */
package com.vellerex.calculatorvault.networkhandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionInfo {

	private Context _context;

	public ConnectionInfo(Context context) {
		this._context = context;
	}

	/**
	 * 
	 * @return boolean true if internet is available in device
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Each reported network is matched by type name, ignoring case, so network types other
		// than WIFI and MOBILE never count as connected here.
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		int countWifi = 0;
		int cntMobile = 0;
		for (NetworkInfo netInfo : info) {
			if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
				if (netInfo.isConnected()) {
					countWifi = 1;
				}
			if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
				if (netInfo.isConnected()) {
					cntMobile = 1;
				}
		}

		// A single connected network of either type is enough: connected Wi-Fi with mobile off
		// still returns true.
		return countWifi == 1 || cntMobile == 1;
	}

}

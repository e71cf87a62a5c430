/*
 * Reads the current Wi-Fi network name and checks for an active connection through Android system
 * services. getWIFISSID picks a route by platform level: on Android 8.1 it reads the name from the
 * active network's extra info, and on every other level it delegates to getSSIDByNetWorkId, which
 * matches the connected network id against the saved configurations. Both start from the fallback
 * text "unknown id" and strip the quotes around SSIDs.
 */
package com.cysavan.smartdevice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

public class NetUtil {

	public static String getSSIDByNetWorkId(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mSSID = "unknown id";
		if (wifiManager != null) {
			// 根据 networkId 去查找 ssid
			int networkId = wifiManager.getConnectionInfo().getNetworkId();
			List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();

			if (wifiConfigurations != null && wifiConfigurations.size() > 0) {
				for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
					// Stops at the first configuration with the connected id; if none matches, the
					// fallback text is kept.
					if (wifiConfiguration.networkId == networkId) {
						mSSID = wifiConfiguration.SSID;
						break;
					}
				}
			}
		}
		return mSSID.replace("\"", "");
	}

	/**
	 * 针对 8.1 版本
	 */
	public static String getWIFISSID(Context context) {
		String mSsid = "unknown id";
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
			ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();
			// With no active network the fallback text is returned.
			if (info == null) {
				return mSsid;
			}
			NetworkInfo.State networkState = info.isConnected() ? NetworkInfo.State.CONNECTED
					: NetworkInfo.State.UNKNOWN;

			if (networkState == NetworkInfo.State.CONNECTED
					&& info.getExtraInfo() != null) {

				mSsid = info.getExtraInfo().replace("\"", "");
			}

		} else {
			mSsid = getSSIDByNetWorkId(context);
		}

		return mSsid;
	}

	/**
	 * 检查是否有网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// All three checks must pass, so a network that exists but is not yet connected
				// gives false.
				if (info != null && info.isAvailable() && info.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Inspects the device's hotspot: lists client addresses from the kernel ARP table, and counts
 * clients and reads hotspot state by calling WifiManager methods looked up by name through
 * reflection. The state constants are compared against getWifiApState's result, and isApEnabled
 * treats enabling as enabled. Failures do not throw: the address list stays empty or partial, the
 * client count is -1, and the state is WIFI_AP_STATE_FAILED.
 */
package com.cysavan.smartdevice.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WifiUtil {

	private static final String TAG = "WifiUtil";

	public static final int WIFI_AP_STATE_DISABLING = 10;
	public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_ENABLING = 12;
	public static final int WIFI_AP_STATE_ENABLED = 13;
	public static final int WIFI_AP_STATE_FAILED = 14;

	public static ArrayList<String> getConnectedHotIP() {
		ArrayList<String> connectedIP = new ArrayList<String>();
		try {
			// Each ARP table line yields its first column; the header line is skipped
			// so that its first word is not taken as an address.
			BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			br.readLine();
			while ((line = br.readLine()) != null) {
				String[] splitted = line.split(" +");
				// Only lines with at least four space-separated columns count; shorter lines are
				// skipped.
				if ((splitted != null) && (splitted.length >= 4)) {
					String ip = splitted[0];
					connectedIP.add(ip);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connectedIP;
	}

	public static int getHotspotClients(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			// Looked up at runtime; if the platform lacks the method, the exception is swallowed
			// and -1 is returned.
			Method method = wifi.getClass().getMethod("getHotspotClients");
			Object hotspotClients = method.invoke(wifi);
			List<?> hotspotClientsList = (List) hotspotClients;
			return hotspotClientsList.size();
		} catch (Exception e) {
		}

		return -1;
	}

	public static int getWifiApState(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			Method method = wifi.getClass().getMethod("getWifiApState");

			// A null or non-integer result also fails here and falls to the catch.
			int state = (Integer) method.invoke(wifi);

			return state;
		} catch (Exception e) {
			return WIFI_AP_STATE_FAILED;
		}
	}

	public static boolean isApEnabled(Context context) {
		int state = getWifiApState(context);
		return (WIFI_AP_STATE_ENABLING == state)
				|| (WIFI_AP_STATE_ENABLED == state);
	}

	/**
	 * Prints one address per line to standard output.
	 */
	public static void printHotIp() {
		ArrayList<String> arrayList = getConnectedHotIP();
		StringBuilder resultList = new StringBuilder();
		for (String ip : arrayList) {
			resultList.append(ip);
			resultList.append("\n");
		}
		System.out.print(resultList);
	}

}

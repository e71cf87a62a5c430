/*
 * Reads a whole asset file into one String, decoding with the platform default charset.
 */
package com.drasarex.utils;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsHelper {
	
	
	public static String loadString(AssetManager mgr, String path)
			throws IOException {
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[1024];
		BufferedReader br = new BufferedReader(new InputStreamReader(
				mgr.open(path)));
		int len = br.read(buf);
		// read returns -1 at end of stream, which stops the loop.
		while (len > 0) {
			sb.append(buf, 0, len);
			len = br.read(buf);
		}
		return sb.toString();
	}

}

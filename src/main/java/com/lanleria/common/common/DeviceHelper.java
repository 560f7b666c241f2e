package com.lanleria.common.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network checks. The internet check connects to host:port from the system property
 * "tapthat.internet.check", www.google.com:80 when it is not set.
 */
public class DeviceHelper {
	private static final String CHECK_PROPERTY = "tapthat.internet.check";
	private static final String DEFAULT_CHECK_ADDRESS = "www.google.com:80";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * On a new background thread, tries a TCP connection within timeoutMs and then sends the
	 * handler an empty message: what 1 when online, 0 when offline.
	 */
	public static void isInternetAvailableASync(final Handler handler, final int timeoutMs) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String address = System.getProperty(CHECK_PROPERTY, DEFAULT_CHECK_ADDRESS);
				int online = 0;
				Socket socket = new Socket();
				try {
					int colon = address.lastIndexOf(':');
					String host = address.substring(0, colon);
					int port = Integer.parseInt(address.substring(colon + 1));
					socket.connect(new InetSocketAddress(host, port), timeoutMs);
					online = 1;
				} catch (Exception e) {
					online = 0;
				} finally {
					try {
						socket.close();
					} catch (Exception e) {
					}
				}
				handler.sendEmptyMessage(online);
			}
		}, "InternetCheck");
		thread.setDaemon(true);
		thread.start();
	}
}

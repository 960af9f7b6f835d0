package mmi.android.timetable.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Help class for test if there is a connection
 */
public class ConnectionChecker {
	
	/**
	 * Only static methods, so this class is not instantiated.
	 */
	private ConnectionChecker(){}
	
	/**
	 * Return true if there is an internet connection, otherwise false
	 * @param con Context of the invoker
	 */
	public static boolean isConnected(Context con) {
		ConnectivityManager conMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// With no active network, the result is null and the method returns false.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}

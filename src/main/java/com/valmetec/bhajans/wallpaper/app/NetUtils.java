/*
 * Static, stateless network helpers: resolveUrl turns a relative path into an absolute URL against
 * a base, isNetworkAvailable checks the active connection through ConnectivityManager, and
 * isUrlReachable sends an HTTP HEAD request. The methods don't depend on each other. Failures are
 * printed and turned into an empty string or false instead of being thrown.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetUtils {

	 public static String resolveUrl(String pathOrUrl, String baseUrl) { 
		 // Null input gives an empty string.
		 if (pathOrUrl == null)
			 return "";
		 // Strings that already start with http:, https: or rtsp: in any case come back unchanged.
		 // The length checks keep substring in range: for example "http" has length 4, fails every
		 // test and goes on to be resolved.
		 if ( pathOrUrl != null 
			&& ( ( (pathOrUrl.length() > 4) && "http:".equalsIgnoreCase(pathOrUrl.substring(0,5)) )
				||
				( (pathOrUrl.length() > 5) && "https:".equalsIgnoreCase(pathOrUrl.substring(0,6)) )
				|| 
				( (pathOrUrl.length() > 4) && "rtsp:".equalsIgnoreCase(pathOrUrl.substring(0,5)) )
			)
		)
			return pathOrUrl;

		 String uriString = "";

		 try {
			 URI baseUri = new URI(baseUrl);
			 URI inputUri = new URI(pathOrUrl);
			 URI fullUri = baseUri.resolve(inputUri);
			 if (fullUri != null) {
				 uriString = fullUri.toString();
				 // A result that URLUtil rejects, such as one with no scheme when the base is
				 // itself relative, becomes an empty string.
				 if (!URLUtil.isValidUrl(uriString))
					 uriString = "";
			 }
		 } catch (URISyntaxException e) {
			 e.printStackTrace();
			 uriString = "";
		 }

		 return uriString;
	 }
	 
	 //------------------------------------------------------
	 //----------       Network utilities          ----------
	 //------------------------------------------------------

	 // true when the active network, of any type, is connected
	 public static boolean isNetworkAvailable(Context context) {
		boolean available = false;
		NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
		// Unmetered here means a non-roaming Ethernet or Wi-Fi network.
		boolean unmetered = activeNetworkInfo != null && !activeNetworkInfo.isRoaming()
				&& (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
						|| activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
		available = unmetered && activeNetworkInfo.isConnected();
		if (!unmetered) {
			// Any other network is queried again and only its connection state decides the result.
			activeNetworkInfo = getActiveNetworkInfo(context);
			if (activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false) {
				available = true;
			}
		}
		return available;
	 }

	 private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager 
			= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active, which both checks in the caller allow for.
		return connectivityManager.getActiveNetworkInfo();
	 }

	 //
	 // ---------------- Internet reachability ----------------
	 //

	 // We call the URL and, if available, we go
	 public static boolean isUrlReachable(String url) {
		 boolean isReachable = false;
		 if (url != null && url.length() > 0) {
			 try {
				 // Parsing as a URI first makes a syntactically bad string fail as
				 // URISyntaxException before any connection is tried.
				 URL uri = new URI(url).toURL();
				 HttpURLConnection urlc = (HttpURLConnection) uri.openConnection();
				 try {
					 // Only a 200 response counts as reachable; a redirect, an error code or a
					 // thrown IOException leaves the result false.
					 urlc.setRequestMethod("HEAD");
					 // this will not download content, but returns
					 // only HEADERs
					 isReachable = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
				 } finally {
					 // Disconnecting in finally closes the connection even when getResponseCode
					 // throws.
					 urlc.disconnect();
				 }
			 } catch (URISyntaxException e) {
				 e.printStackTrace();
			 } catch (MalformedURLException e) {
				 e.printStackTrace();
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
		 }
		 return isReachable;
	 }

}

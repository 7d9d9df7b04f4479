package com.valmetec.bhajans.wallpaper.app;

/**
 * In the code here only NONE and PATH_OR_URL are ever assigned.
 */
public enum DataSourceType {

	 NONE, 
	
	// file descriptor
	 FILE_DESCRIPTOR, 
	
	// path or url
	 PATH_OR_URL,
	
	// content uri
	 CONTENT_URI
	
}

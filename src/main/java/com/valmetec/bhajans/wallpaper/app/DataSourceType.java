package com.valmetec.bhajans.wallpaper.app;

/**
 * In the code here only NONE, PATH_OR_URL and FILE_DESCRIPTOR are ever assigned.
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

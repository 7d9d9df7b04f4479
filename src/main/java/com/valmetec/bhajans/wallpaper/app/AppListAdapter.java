package com.valmetec.bhajans.wallpaper.app;

/**
 * The list of apps that WeightedResolveInfo entries belong to. Only its type is used.
 */
public class AppListAdapter {

}

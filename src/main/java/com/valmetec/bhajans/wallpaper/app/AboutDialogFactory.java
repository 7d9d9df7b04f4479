package com.valmetec.bhajans.wallpaper.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory
{
  /**
   * Every view lookup is null-checked, so a layout without any of these ids still yields a dialog.
   * Each call also records an about view with Analytics, whether or not the dialog is later shown.
   */
  static AlertDialog create(Context context)
  {
    String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
    // The same themed context inflates the view and builds the dialog, so both take the
    // AboutDialog style.
    ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
    View dialogView = View.inflate(themedContext, R.layout.about_dialog, null);
    TextView versionView = (TextView)dialogView.findViewById(R.id.app_version);
    // The formatted resource text goes through Html.fromHtml, so markup in the resource, including
    // the bold developer name below, renders as styled text.
    if (versionView != null)
      versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
    TextView developerView = (TextView)dialogView.findViewById(R.id.app_developer);
    if (developerView != null)
    {
      developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>example_dev</b>")));
      developerView.setVisibility(View.VISIBLE);
    }
    TextView buildView = (TextView)dialogView.findViewById(R.id.build_version);
    if (buildView != null)
      buildView.setText(context.getString(R.string.about_dialog_build_version, "4.4.3/326"));
    TextView copyrightView = (TextView)dialogView.findViewById(R.id.copyright);
    if (copyrightView != null)
      copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2015"));
    View separatorView = dialogView.findViewById(R.id.about_separator);
    if (separatorView != null)
      separatorView.setVisibility(View.VISIBLE);
    // GONE removes these three views from layout entirely.
    View andromoAboutView = dialogView.findViewById(R.id.about_andromo);
    if (andromoAboutView != null)
      andromoAboutView.setVisibility(View.GONE);
    View andromoLogoView = dialogView.findViewById(R.id.andromo_logo);
    if (andromoLogoView != null)
      andromoLogoView.setVisibility(View.GONE);
    View andromoBannerView = dialogView.findViewById(R.id.andromo_banner);
    if (andromoBannerView != null)
      andromoBannerView.setVisibility(View.GONE);
    TextView customTextView = (TextView)dialogView.findViewById(R.id.custom_text);
    if (customTextView != null)
      customTextView.setVisibility(View.GONE);
    Analytics.trackAboutView();
    View analyticsNoticeView = dialogView.findViewById(R.id.analytics_notice);
    if (analyticsNoticeView != null)
      analyticsNoticeView.setVisibility(View.GONE);
    // The OK button has no listener, so pressing it only dismisses the dialog.
    return new AlertDialog.Builder(themedContext).setTitle(title).setView(dialogView)
      .setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
  }

  /**
   * Reads versionName for this package; if the lookup throws NameNotFoundException, the initial
   * empty string is returned instead.
   */
  private static String getVersionName(Context context)
  {
    String versionName = "";
    try
    {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return versionName;
  }
}

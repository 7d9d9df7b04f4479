/*
 * Robolectric tests of the gallery screen's shell: the licence dialog on first launch, the About
 * dialog opened from the options menu, and the home button on the gallery and on its photo viewer.
 * Each check reads whichever dialog ShadowDialog reports as latest, so every assertion depends on
 * which dialog was shown most recently. Acceptance is read straight from the default
 * SharedPreferences under accepted_eula, which every activity in a test shares.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellScreenTest {

    /**
     * Reads the flag from default shared preferences and takes false when the key was never
     * written, so a fresh install counts as not accepted.
     */
    private static boolean accepted(Gallery55186 a) {
        return PreferenceManager.getDefaultSharedPreferences(a).getBoolean("accepted_eula", false);
    }

    @Test
    public void eulaRefusedFinishesAcceptedIsStoredAndNotShownAgain() {
        // setup() runs the activity through create, start and resume, and this first launch is
        // expected to show the licence dialog.
        Gallery55186 first = Robolectric.buildActivity(Gallery55186.class).setup().get();
        Device.settle();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        assertEquals(first.getString(R.string.eula_text), shadowOf(eula).getMessage().toString());
        // Refusing must finish the activity and leave the stored flag false.
        eula.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertTrue(first.isFinishing());
        assertFalse(accepted(first));

        // The second launch is expected to end with the flag stored and the activity running, with
        // some dialog other than the refused one now the latest.
        Gallery55186 second = Device.open(Gallery55186.class);
        assertNotSame(eula, ShadowDialog.getLatestDialog());
        assertTrue(accepted(second));
        assertFalse(second.isFinishing());

        Dialog last = ShadowDialog.getLatestDialog();
        // Once the flag is stored, a further launch must show no dialog at all, so the latest
        // dialog stays the same object.
        Device.open(Gallery55186.class);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutFromOptionsMenuThenHomeFinishes() {
        Gallery55186 gallery = Device.open(Gallery55186.class);
        // The PopupMenu only supplies an empty Menu, and onCreatePanelMenu fills it with the
        // activity's options.
        Menu menu = new PopupMenu(gallery, gallery.getWindow().getDecorView()).getMenu();
        gallery.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // onMenuItemSelected returning true means the activity handled the About entry itself.
        assertTrue(gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about)));
        Device.settle();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Bhajans", shadowOf(about).getTitle().toString());
        // The About dialog uses a custom layout, so its root is reached from one known child and
        // the other fields are looked up from there.
        View root = about.findViewById(R.id.app_version).getRootView();
        assertEquals("Version 1.0", text(root, R.id.app_version));
        assertEquals("Developed by example_dev", text(root, R.id.app_developer));
        assertEquals("Build 4.4.3/326", text(root, R.id.build_version));
        assertEquals("Copyright © 2015", text(root, R.id.copyright));
        assertEquals(View.GONE, root.findViewById(R.id.analytics_notice).getVisibility());
        about.dismiss();

        assertFalse(gallery.isFinishing());
        // Home on the gallery must finish it without starting another activity.
        gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(gallery.isFinishing());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void homeOnPhotoViewerGoesToManifestParent() {
        Gallery55186_Content viewer = Device.open(Gallery55186_Content.class);
        viewer.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertEquals(Gallery55186.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }
}

package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrackinfoExpTest {
    @Test
    public void exp() {
        Audio43327 a = Device.open(Audio43327.class);
        ListView list = a.getListView();
        System.out.println("children " + list.getChildCount());
        boolean r = list.getChildAt(0).performLongClick();
        System.out.println("long " + r);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " " + (d != null ? d.isShowing() : false));
        if (d instanceof AlertDialog) {
            ListView items = ((AlertDialog) d).getListView();
            System.out.println("items " + (items == null ? -1 : items.getAdapter().getCount()));
            for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) System.out.println(" - " + items.getAdapter().getItem(i));
            shadowOf(items).performItemClick(0);
            Device.settle();
            Dialog d2 = ShadowDialog.getLatestDialog();
            System.out.println("dialog2 " + d2 + " " + d2.isShowing());
        }
    }
}

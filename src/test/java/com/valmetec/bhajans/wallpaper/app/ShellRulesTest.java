/*
 * Checks small helpers used elsewhere in the app: URL and file path resolution, network
 * availability, the ordering of weighted resolve entries, and the span, focus and timing that a
 * two-finger gesture detector derives from two events. Each test calls the helper directly with
 * crafted inputs, using Robolectric shadows to set the active network and building MotionEvents by
 * hand.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    @Test
    public void resolveUrlKeepsAbsoluteResolvesRelativeAndRejectsInvalid() {
        String base = "http://127.0.0.1/media/list.m3u";
        // Absolute URLs of any scheme, in any case, come back unchanged; relative ones resolve
        // against the base's directory, so b.mp3 lands in /media/ and ../c.mp3 one level up.
        assertEquals("HTTPS://h/a.mp3", NetUtils.resolveUrl("HTTPS://h/a.mp3", base));
        assertEquals("rtsp://h/live", NetUtils.resolveUrl("rtsp://h/live", base));
        assertEquals("http://127.0.0.1/media/b.mp3", NetUtils.resolveUrl("b.mp3", base));
        assertEquals("http://127.0.0.1/c.mp3", NetUtils.resolveUrl("../c.mp3", base));
        // A null reference, a reference containing a space, or a base that is not an absolute URL
        // each give an empty string.
        assertEquals("", NetUtils.resolveUrl(null, base));
        assertEquals("", NetUtils.resolveUrl("a b.mp3", base));
        assertEquals("", NetUtils.resolveUrl("b.mp3", "media/list.m3u"));
    }

    @Test
    public void networkAvailableWhenTheActiveNetworkIsConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected active network counts as available whether it is Wi-Fi or mobile; no active
        // network at all does not.
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            assertTrue(NetUtils.isNetworkAvailable(RuntimeEnvironment.getApplication()));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetUtils.isNetworkAvailable(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void fileUtilsPathRules() throws Exception {
        // null becomes the root separator, while an empty string stays empty.
        assertEquals("/", FileUtils.withTrailingSeparator(null));
        assertEquals("/sdcard/", FileUtils.withTrailingSeparator("/sdcard"));
        assertEquals("/sdcard/", FileUtils.withTrailingSeparator("/sdcard/"));
        assertEquals("", FileUtils.withTrailingSeparator(""));
        // The file: check ignores case and looks only at the start of the string.
        assertTrue(FileUtils.isFileUri("FILE:/x"));
        assertFalse(FileUtils.isFileUri("fil"));
        assertFalse(FileUtils.isFileUri("/x/file:"));
        // A relative name resolves against the parent directory of the base; a base with no
        // directory or a null name gives an empty string, and a file URI is kept as is.
        assertEquals("/photos/b.jpg", FileUtils.resolveRelativePath("b.jpg", "/photos/a.jpg"));
        assertEquals("file:/x/b.jpg", FileUtils.resolveRelativePath("file:/x/b.jpg", "/photos/a.jpg"));
        assertEquals("", FileUtils.resolveRelativePath("b.jpg", "a.jpg"));
        assertEquals("", FileUtils.resolveRelativePath(null, "/photos/a.jpg"));
        File f = File.createTempFile("shell", ".txt");
        assertTrue(FileUtils.fileExists("file://" + f.getAbsolutePath()));
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(3, FileUtils.openFileStream(f.getAbsolutePath(), 0).available());
        // No descriptor of this process may still point at the file, so the stream from
        // openFileStream must not keep it open; the check reads /proc/self/fd.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(f.getCanonicalFile(), fd.getCanonicalFile());
        assertTrue(f.delete());
        assertFalse(FileUtils.fileExists(f.getAbsolutePath()));
        assertFalse(FileUtils.fileExists(""));
    }

    @Test
    public void weightedResolveInfoSortsHeaviestFirst() {
        List<WeightedResolveInfo> list = new ArrayList<>();
        for (float w : new float[] { 1f, 2.5f, 0f, 0.5f }) {
            WeightedResolveInfo info = new WeightedResolveInfo(new AppListAdapter(), new ResolveInfo());
            info.weight = w;
            list.add(info);
        }
        // Sorting puts the largest weight first: 2.5, 1, 0.5, 0.
        Collections.sort(list);
        assertEquals(2.5f, list.get(0).weight, 0f);
        assertEquals(1f, list.get(1).weight, 0f);
        assertEquals(0.5f, list.get(2).weight, 0f);
        assertEquals(0f, list.get(3).weight, 0f);
        // The adapter takes no part in equality: an entry with a null adapter and weight 1 equals
        // the sorted entry of weight 1.
        WeightedResolveInfo same = new WeightedResolveInfo(null, new ResolveInfo());
        same.weight = 1f;
        assertEquals(list.get(1), same);
    }

    private static MotionEvent twoFingers(long time, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = { { x0, y0 }, { x1, y1 } };
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 0.5f;
        }
        // Builds one ACTION_MOVE with two pointers of pressure 0.5 each, taking only the event
        // time and positions from the caller.
        return MotionEvent.obtain(0, time, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void twoFingerGestureSpansAndFocus() {
        TwoFingerGestureDetector d = new TwoFingerGestureDetector(
                RuntimeEnvironment.getApplication(), new DefaultScaleListener());
        // The previous event's pointers, (10,10) and (13,14), are 3 by 4 apart, a span of 5; the
        // new ones, (100,50) and (300,200), are 200 by 150 apart, a span of 250.
        d.previousEvent = twoFingers(100, 10, 10, 13, 14);
        d.updateFromEvent(twoFingers(130, 100, 50, 300, 200));
        assertEquals(5f, d.getPreviousSpan(), 1e-4f);
        assertEquals(250f, d.getCurrentSpan(), 1e-4f);
        // Focus is the midpoint of the new pointers, (200,125); the time delta is 130 − 100 = 30
        // ms, and the pressure sum is 0.5 + 0.5 = 1.
        assertEquals(200f, d.focusX, 1e-4f);
        assertEquals(125f, d.focusY, 1e-4f);
        assertEquals(30, d.timeDelta);
        assertEquals(1f, d.pressureSum, 1e-4f);
    }
}

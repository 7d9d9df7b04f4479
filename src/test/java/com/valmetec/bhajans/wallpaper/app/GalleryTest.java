/*
 * Drives the two gallery grids and their photo viewers, opened through Device, and checks what
 * they show and the wallpaper they set. Images are compared by the colour of their top-left pixel.
 * The Wallpapers shadow keeps whatever image setStream decodes. wallpaperChanged sends the
 * broadcast the activities wait for before they show a toast. Other tests drive BitmapLoader and
 * the two tag-checking callbacks directly.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Native graphics mode decodes real pixels, which the colour checks need; Config puts Wallpapers
 * in place of the WallpaperManager shadow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GalleryTest.Wallpapers.class)
public class GalleryTest {
    /**
     * The device's wallpaper service: keeps the image it is given. (Robolectric's own shadow
     * cannot load on sdk 35: it names android.app.wallpaper.WallpaperDescription.)
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static, so it outlives the manager instance and holds the last image that was set.
         */
        static Bitmap system;

        @Implementation
        protected int setStream(InputStream data, Rect hint, boolean backup, int which) {
            // Decodes the stream the activity sends, so its pixels can be checked.
            system = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    private static final String DIR_86 = "Gallery55186/gallery_364316_257169_55186/";

    /**
     * Settles up to 300 times until the condition holds, then asserts it, so a load that never
     * finishes fails the test.
     */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            Device.settle();
        assertTrue(done.getAsBoolean());
    }

    private static int colour(Drawable d) {
        // The mask drops the alpha byte: 0xFF1565C0 becomes 0x1565C0.
        return ((BitmapDrawable) d).getBitmap().getPixel(0, 0) & 0xFFFFFF;
    }

    private static int wallpaper() {
        return Wallpapers.system.getPixel(0, 0) & 0xFFFFFF;
    }

    private static View shownPage(PhotoViewPager pager) {
        // The fragment the adapter made for the current page; the test reads its view.
        return ((ContentPagerAdapter) pager.getAdapter()).getExistingFragment(pager.getCurrentItem()).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void wallpaperChanged(Activity a) {
        a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Device.settle();
    }

    @Test
    public void gridShowsThumbnailsAndTapOpensViewerThere() {
        Gallery55186 gallery = Device.open(Gallery55186.class);
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        assertEquals(4, grid.getCount());
        ImageView thumb = (ImageView) grid.getChildAt(2).findViewById(R.id.thumbnail);
        assertEquals(gallery.thumbnailSize, thumb.getLayoutParams().width);
        // Thumbnails load in the background, so the test waits before reading the colour.
        until(() -> thumb.getDrawable() != null);
        assertEquals(0x1565C0, colour(thumb.getDrawable()));

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery55186_Content.class.getName(), viewer.getComponent().getClassName());
        // The tap starts the viewer with the tapped position as index_position.
        assertEquals(2, viewer.getIntExtra("index_position", -1));
    }

    @Test
    public void viewerSwipesAndSetsShownPhotoAsWallpaper() {
        Gallery55186_Content content = Device.open(Gallery55186_Content.class,
                new Intent(RuntimeEnvironment.getApplication(), Gallery55186_Content.class).putExtra("index_position", 1));
        PhotoViewPager pager = (PhotoViewPager) content.findViewById(R.id.pager);
        // index_position 1 opens on the second page, Lotus.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Lotus", text(shownPage(pager), R.id.title));

        pager.beginFakeDrag();
        // Dragging left by 80 percent of the width passes the page, and advance lets the scroll
        // finish.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        Device.advance(1000);
        assertEquals(2, pager.getCurrentItem());
        View page = shownPage(pager);
        assertEquals("Forest", text(page, R.id.title));
        assertEquals("The grove at Vrindavan", text(page, R.id.caption));
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        until(() -> photo.getDrawable() != null);
        assertEquals(0x1565C0, colour(photo.getDrawable()));

        Menu menu = new PopupMenu(content, pager).getMenu();
        // The options menu is filled into a PopupMenu's Menu, then set_wallpaper is picked through
        // the panel callback.
        content.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(content.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.set_wallpaper)));
        // The flag stays set, with the image already handed to the wallpaper manager, until the
        // change broadcast arrives.
        assertTrue(content.settingWallpaper);
        assertEquals(0x1565C0, wallpaper());

        wallpaperChanged(content);
        // The broadcast brings the toast and clears the flag.
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertFalse(content.settingWallpaper);
    }

    @Test
    public void longPressedThumbnailBecomesWallpaper() {
        Gallery55187 gallery = Device.open(Gallery55187.class);
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        // A long press on the second thumbnail sets its image at once.
        assertTrue(grid.getChildAt(1).performLongClick());
        assertTrue(gallery.settingWallpaper);
        assertEquals(0x00838F, wallpaper());

        wallpaperChanged(gallery);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.settingWallpaper);
    }

    @Test
    public void bitmapLoaderQueuesThenHitsCache() {
        BitmapLoader loader = BitmapLoader.create(RuntimeEnvironment.getApplication());
        BitmapDrawable[] loaded = new BitmapDrawable[2];
        // A miss returns null and calls back once the load finishes.
        assertNull(loader.load(DIR_86 + "photo_1.png", d -> loaded[0] = d));
        until(() -> loaded[0] != null);
        assertEquals(0xC62828, colour(loaded[0]));

        // A hit returns the cached drawable with the same bitmap and never calls back, so
        // loaded[1] is still null after settling.
        BitmapDrawable hit = loader.load(DIR_86 + "photo_1.png", d -> loaded[1] = d);
        assertSame(loaded[0].getBitmap(), hit.getBitmap());
        Device.settle();
        assertNull(loaded[1]);

        // A load made while the worker is ending, at times swept across its end, is still taken.
        for (int round = 0; round < 1000; round++) {
            // Missing files keep each load short, so the worker keeps running dry and ending.
            loader.load(DIR_86 + "missing_" + round + ".png", d -> { });
            long start = System.nanoTime();
            // Waits up to 2 s for the queue to empty, and otherwise fails naming the round.
            while (!isEmpty(loader))
                assertTrue("request " + round + " is never taken", System.nanoTime() - start < 2_000_000_000L);
            // Busy-waits round % 100 times 5 µs, from 0 to 495 µs (round 37 waits 185 µs), so the
            // next load lands at shifting points around the worker's end.
            for (long end = System.nanoTime() + (round % 100) * 5000L; System.nanoTime() < end;)
                ;
        }
    }

    private static boolean isEmpty(BitmapLoader loader) {
        synchronized (loader.requests) {
            return loader.requests.isEmpty();
        }
    }

    @Test
    public void callbacksDrawOnlyIntoViewsStillTaggedForThem() {
        Context c = RuntimeEnvironment.getApplication();
        BitmapDrawable bmp = new BitmapDrawable(c.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        String path = DIR_86 + "thumb_1.png";

        ImageView thumb = new ImageView(c);
        thumb.setTag(DIR_86 + "thumb_2.png");
        // A view tagged for another path gets nothing.
        new ImageViewTarget(thumb, path).onBitmapLoaded(bmp);
        assertNull(thumb.getDrawable());
        thumb.setTag(path.toUpperCase());
        // The tag match ignores case: the upper-cased path still draws, and the tag is cleared
        // afterwards.
        new ImageViewTarget(thumb, path).onBitmapLoaded(bmp);
        assertSame(bmp, thumb.getDrawable());
        assertNull(thumb.getTag());

        PhotoPagerImageView photo = new PhotoPagerImageView(c);
        photo.setTag(DIR_86 + "photo_2.png");
        // TaggedBitmapCallback likewise skips a view tagged for another photo.
        new TaggedBitmapCallback(photo, path).onBitmapLoaded(bmp);
        assertNull(photo.getDrawable());
        photo.setTag(path);
        new TaggedBitmapCallback(photo, path).onBitmapLoaded(bmp);
        assertSame(bmp.getBitmap(), ((BitmapDrawable) photo.getDrawable()).getBitmap());
        assertNull(photo.getTag());
        photo.setImageDrawable(null);
        // Drawing cleared the tag, so a repeated callback draws nothing.
        new TaggedBitmapCallback(photo, path).onBitmapLoaded(bmp);
        assertNull(photo.getDrawable());
    }

    @Test
    public void wallpaperBroadcastWhileNotSettingOneIsIgnored() {
        Gallery55187_Content content = Device.open(Gallery55187_Content.class);
        Gallery55186 gallery = Device.open(Gallery55186.class);
        // No wallpaper is being set, so the broadcasts bring no toast, and the viewer stays on
        // page 0, Peacock.
        wallpaperChanged(content);
        wallpaperChanged(gallery);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("Peacock", text(((Gallery55187ContentPagerAdapter) ((PhotoViewPager) content.findViewById(R.id.pager)).getAdapter()).getExistingFragment(0).getView(), R.id.title));
    }
}

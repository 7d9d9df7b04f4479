/*
 * Tests the rules behind the track info feature. EntityDecodingReader turns HTML character
 * references into characters, and StreamInfoTask.parse reads a SHOUTcast status page in both its
 * table form and its plain form. The last test covers the refusals Audio43327 gives when a sound
 * cannot be set. It drives the screen through TrackinfoScreenTest's open, choose and menu helpers,
 * so it depends on their long-press and latest-dialog behaviour.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.PopupMenu;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackinfoRulesTest {

    /**
     * Pulls one character at a time until -1, so these checks use the single-character read; the
     * bulk read is checked at the end of the first test.
     */
    private static String decode(String html) throws IOException {
        StringBuilder out = new StringBuilder();
        Reader reader = new EntityDecodingReader(new StringReader(html));
        for (int c; (c = reader.read()) != -1;)
            out.append((char) c);
        return out.toString();
    }

    @Test
    public void entityDecodingReaderDecodesEntitiesAndGivesBackWhatIsNone() throws IOException {
        // Named, decimal and hex, beyond the BMP, and values that are no character.
        assertEquals("a & b <c> \"d\" 'e' \u00e9\u20ac\u00bc", decode("a &amp; b &lt;c&gt; &quot;d&quot; &apos;e&apos; &eacute;&euro;&frac14;"));
        // Both x and X start a hex value; a code point above U+FFFF comes out as a surrogate pair,
        // while zero, a lone surrogate and a value too large for an int each become U+FFFD.
        assertEquals("ABC\ud83d\ude00 \ufffd\ufffd\ufffd", decode("&#65;&#x42;&#X43;&#128512; &#0;&#xD800;&#99999999999;"));
        // Unknown names and broken entities stay as written; a numeric one cut short is decoded.
        assertEquals("&foo; AT&T && &#x; &#; &Eacute &aaaaaaaaaaaa; A!", decode("&foo; AT&T &&amp; &#x; &#; &Eacute &aaaaaaaaaaaa; &#65!"));
        // At the end of input.
        assertEquals("&am", decode("&am"));
        // A lone ampersand at the very end is passed through, not dropped.
        assertEquals("&", decode("&"));
        assertEquals("B", decode("&#x42"));
        char[] buffer = new char[8];
        Reader reader = new EntityDecodingReader(new StringReader("x&lt;y&"));
        // The bulk read returns the count of decoded characters: seven source characters give
        // four, and the trailing ampersand still comes out.
        assertEquals(4, reader.read(buffer, 0, 8));
        assertEquals("x<y&", new String(buffer, 0, 4));
        // Once the source is spent, the reader returns -1 rather than 0.
        assertEquals(-1, reader.read(buffer, 0, 8));
    }

    @Test
    public void statusPageParseAndItsErrorPath() throws IOException {
        // Each value sits in the cell after its label. The text "currently down" gives status 0,
        // and with no Stream Status row the listener counts and bitrate stay 0.
        StreamInfo down = StreamInfoTask.parse("<table><tr><td>Server Status: </td><td>Server is currently down.</td></tr>"
                + "<tr><td>Listener Peak: </td><td>7</td></tr><tr><td>Stream Title: </td><td>Caf&eacute; &lt;Radio&gt;</td></tr></table>");
        assertEquals("Caf\u00e9 <Radio>", down.getServerName());
        assertEquals(0, down.getOnlineStatus());
        assertEquals(7, down.getPeakListeners());
        assertEquals(0, down.getCurrentListeners());
        assertEquals(0, down.getBitrate());
        // Without a table, <br> in either case, with or without the slash, separates the rows. "64
        // kbps with 3 of 50 listeners (2 unique)" gives bitrate 64, maximum 50 and 2 unique, and a
        // missing title gives an empty name.
        StreamInfo up = StreamInfoTask.parse("Server Status: up<br>Stream Status: Stream is up at 64 kbps with 3 of 50 listeners (2 unique)<BR/>");
        assertEquals(1, up.getOnlineStatus());
        assertEquals("", up.getServerName());
        assertEquals(64, up.getBitrate());
        assertEquals(2, up.getUniqueListeners());
        assertEquals(50, up.getMaxListeners());
        // A row begins at <tr>: the page's title before the table is not part of the first row.
        StreamInfo titled = StreamInfoTask.parse("<html><head><title>Radio</title></head><body><table><tr><td>Server Status:</td>"
                + "<td>Server is currently up and public.</td></tr><tr><td>Stream Status:</td><td>Stream is up at 128 kbps with 5 of 9 listeners (4 unique)</td></tr></table>");
        assertEquals(1, titled.getOnlineStatus());
        assertEquals(128, titled.getBitrate());
        // A page that is not a status page gives no details, as a page that cannot be fetched does.
        assertSame(StreamInfo.empty(), StreamInfoTask.parse("<html><body>Error: not found</body></html>"));
    }

    @Test
    public void noStorageALiveStreamAndARingtoneWithoutAPhoneAreRefused() {
        // Two rows: a live stream on a port nothing listens on, and a local file; external storage
        // has not been marked mounted yet.
        Audio43327 a = TrackinfoScreenTest.open("http://127.0.0.1:1/;stream", "Radio", "LIVE_STREAM", "a.wav", "A", "AUDIO");
        TrackinfoScreenTest.choose(a, 1, R.string.audio_context_menu_alarm_sound);
        assertEquals("No external storage is available, so the alarm sound cannot be set.", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage now mounted, the live stream row is still refused because it is a stream.
        TrackinfoScreenTest.choose(a, 0, R.string.audio_context_menu_notification_sound);
        assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());

        // Without a phone the menu has no ringtone entry, and the entry is refused.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // The item is built directly because the menu no longer offers it, and the activity treats
        // it as the ringtone entry, as the toast shows.
        assertTrue(a.onContextItemSelected(new PopupMenu(a, a.getListView()).getMenu().add(1, 1, 0, "")));
        assertEquals(a.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        // The refusal must not start any service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(TrackinfoScreenTest.menu(a, 1).contains(a.getString(R.string.audio_context_menu_ringtone)));
    }
}

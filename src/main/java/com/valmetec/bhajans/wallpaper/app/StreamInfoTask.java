/*
 * Fetches a SHOUTcast status page in the background step and passes the parsed StreamInfo to the
 * listener in onPostExecute. doInBackground derives the page URL from the stream URL, downloads it
 * under fixed timeouts and calls parse. parse flattens the HTML into "Label: value" lines, keeps
 * the first value of each label and fills a StreamInfo from them. Any failure ends as
 * StreamInfo.empty(): a malformed URL, a non-200 reply, a network error or a number that does not
 * fit an int.
 */
package com.valmetec.bhajans.wallpaper.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a live stream's details from the status page of its SHOUTcast server, /index.html on the
 * stream's host and port. The listener gets StreamInfo.empty() when the page cannot be read or is
 * not a status page.
 */
final class StreamInfoTask
  extends TrackInfoTask<String, StreamInfo>
{
  // How long to wait for the server, in milliseconds.
  private static final int TIMEOUT = 15000;

  // The stream status row while a source is connected.
  private static final Pattern STREAM_UP = Pattern.compile(
    "Stream is up at (\\d+) kbps with (\\d+) of (\\d+) listeners \\((\\d+) unique\\)");

  // The leading number of a row value.
  private static final Pattern NUMBER = Pattern.compile("^\\d+");

  final MetadataListener listener;

  StreamInfoTask(MetadataListener listener)
  {
    this.listener = listener;
  }

  @Override
  protected final StreamInfo doInBackground(String... uris)
  {
    try
    {
      URL stream = new URL(uris[0]);
      URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/index.html");
      HttpURLConnection connection = (HttpURLConnection) page.openConnection();
      try
      {
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // getResponseCode sends the request, and any status other than 200 yields empty().
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
          return StreamInfo.empty();
        }
        // The server writes its page in ISO-8859-1.
        StringBuilder html = new StringBuilder();
        Reader reader = new InputStreamReader(connection.getInputStream(), "ISO-8859-1");
        try
        {
          char[] buffer = new char[4096];
          int count;
          while ((count = reader.read(buffer)) != -1)
          {
            html.append(buffer, 0, count);
          }
        }
        finally
        {
          reader.close();
        }
        return parse(html.toString());
      }
      finally
      {
        // The connection is released on every path, early returns included.
        connection.disconnect();
      }
    }
    catch (IOException | NumberFormatException e)
    {
      // NumberFormatException covers page numbers too large for an int.
      e.printStackTrace();
      return StreamInfo.empty();
    }
  }

  /**
   * The page is a table of rows such as "Stream Status: Stream is up at 128 kbps with 12 of 100
   * listeners (10 unique)". Rows begin at a <tr> and end at a </tr> or <br>; their tags are dropped
   * and their entities decoded. A page without a "Server Status" row is not a status page. Without
   * a source the stream is offline, and only the name and peak can be read.
   */
  static StreamInfo parse(String html)
    throws IOException
  {
    // First every <tr ...>, </tr> and <br> tag becomes a line break, matched case-insensitively,
    // and then all other tags are removed. So "<tr><td>Listener Peak:</td><td>42</td></tr>"
    // becomes a line reading "Listener Peak:42".
    String text = html.replaceAll("(?i)<tr(\\s[^>]*)?>|</tr>|<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
    // Entities are decoded only after the tags are gone, so an encoded "<" inside a value cannot
    // be taken for a tag.
    BufferedReader lines = new BufferedReader(new EntityDecodingReader(new StringReader(text)));
    Map<String, String> rows = new HashMap<String, String>();
    String line;
    while ((line = lines.readLine()) != null)
    {
      int colon = line.indexOf(':');
      // The label ends at the first colon, so a value may itself contain colons. Lines with no
      // colon, or starting with one, are skipped, and only the first occurrence of a label counts.
      if ((colon > 0) && !rows.containsKey(line.substring(0, colon).trim()))
      {
        rows.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
    if (!rows.containsKey("Server Status"))
    {
      return StreamInfo.empty();
    }
    String name = rows.containsKey("Stream Title") ? rows.get("Stream Title") : "";
    int peak = 0;
    if (rows.containsKey("Listener Peak"))
    {
      // Only the leading digits are taken, so "42 listeners" gives 42. A value that does not start
      // with a digit leaves the peak at 0.
      Matcher number = NUMBER.matcher(rows.get("Listener Peak"));
      if (number.find())
      {
        peak = Integer.parseInt(number.group());
      }
    }
    Matcher up = STREAM_UP.matcher(rows.containsKey("Stream Status") ? rows.get("Stream Status") : "");
    if (!up.find())
    {
      return new StreamInfo(name, 0, 0, 0, peak, 0, 0);
    }
    // The groups are 1 for bitrate, 2 for current, 3 for max and 4 for unique. So "Stream is up at
    // 128 kbps with 12 of 100 listeners (10 unique)" gives current 12, unique 10, max 100 and
    // bitrate 128.
    return new StreamInfo(name, 1, Integer.parseInt(up.group(2)), Integer.parseInt(up.group(4)), peak,
      Integer.parseInt(up.group(3)), Integer.parseInt(up.group(1)));
  }

  @Override
  protected final void onPostExecute(StreamInfo info)
  {
    this.listener.onMetadata(info);
  }
}

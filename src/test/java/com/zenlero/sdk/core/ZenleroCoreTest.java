/*
 * Robolectric tests of two parts of the video ad player core: the VAST parser, fed by a local
 * server, and the per-day frequency files. The parser test serves two ads, one full and one
 * holding only a Duration. Every getter must return one entry per ad, with "-1" for a missing id
 * and "" for any other missing value. Malformed XML and an unhandled path must give empty lists.
 * The frequency test writes counts for two keys and reads them back for today, for a date range
 * and for a number of days.
 */
package com.zenlero.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import adserver.AdServer;

/** The rules the zenlero player decides on: what a VAST answer yields, and the frequency counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZenleroCoreTest {

    @Test
    public void vastAnswersGiveOneEntryPerAdOrNone() throws Exception {
        // Port 0 lets the server pick a free port, and hostPort gives the address the URLs are
        // built from.
        AdServer server = new AdServer(0);
        try {
            server.handle("/two", ex -> AdServer.reply(ex, 200, "text/xml", ("<VAST><Ad id=\"7\"><InLine><Impression>i7</Impression><Creatives><Creative><Linear>"
                    + "<Duration>00:00:15</Duration><TrackingEvents><Tracking event=\"midpoint\">m7</Tracking><Tracking event=\"start\">s7</Tracking>"
                    + "</TrackingEvents><VideoClicks><ClickThrough>video</ClickThrough></VideoClicks><MediaFiles><MediaFile>v7.mp4</MediaFile></MediaFiles>"
                    + "</Linear></Creative></Creatives><Extensions><Extension><ClickThrough>land</ClickThrough><SkipUse>true</SkipUse>"
                    + "<Frequency>p|1|3</Frequency></Extension></Extensions></InLine></Ad><Ad><InLine><Duration>10000</Duration></InLine></Ad></VAST>").getBytes("UTF-8")));
            server.handle("/broken", ex -> AdServer.reply(ex, 200, "text/xml", "<VAST><Ad id=\"7\">".getBytes("UTF-8")));
            String base = "http://" + server.hostPort();

            zenlero_vastParser vast = new zenlero_vastParser(null, base + "/two", 3000);
            assertEquals(Arrays.asList("7", "-1"), vast.getAdsNo());
            assertEquals(Arrays.asList("00:00:15", "10000"), vast.getDuration());
            // Tracking is selected by type number. The second ad has no tracking, and a type the
            // first ad lacks also gives "".
            assertEquals(Arrays.asList("s7", ""), vast.getTrackingByType(2));
            assertEquals(Arrays.asList("m7", ""), vast.getTrackingByType(4));
            assertEquals(Arrays.asList("", ""), vast.getTrackingByType(6));
            // the Extensions' ClickThrough, not the video's
            assertEquals(Arrays.asList("land", ""), vast.getExtensionsClickThrough());
            assertEquals(Arrays.asList("true", ""), vast.getExtensionsSkipUse());
            // The frequency text is returned as it is, without splitting on |.
            assertEquals(Arrays.asList("p|1|3", ""), vast.getExtensionsFrequency1());
            assertEquals(Arrays.asList("v7.mp4", ""), vast.getMediaFileUrl());

            // A truncated document and a path with no handler both give an empty list instead of
            // an exception.
            assertEquals(Collections.emptyList(), new zenlero_vastParser(null, base + "/broken", 3000).getAdsNo());
            assertEquals(Collections.emptyList(), new zenlero_vastParser(null, base + "/missing", 3000).getDuration());
        } finally {
            server.stop();
        }
    }

    @Test
    public void frequencyCountsAddUpPerDay() throws Exception {
        zenlero_file files = new zenlero_file();
        try {
            // Reading a key never written must throw IOException.
            files.readTodayFreqFile("d", "11", "i");
            fail("an ad never counted has no file");
        } catch (IOException expected) {
        }
        // A second write for the same key replaces the count: after 2 and then 3, today reads 3,
        // not 5.
        files.writeFreqFile("d", "11", "i", "2");
        files.writeFreqFile("d", "11", "i", "3");
        files.writeFreqFile("d", "12", "i", "5");
        // Dates are formatted as yyyyMMdd in the local time zone, the form the range arguments
        // take.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        String today = day.format(c.getTime());
        c.add(Calendar.DATE, -1);
        String yesterday = day.format(c.getTime());

        assertEquals("3", files.readTodayFreqFile("d", "11", "i"));
        assertEquals("3", files.readFreqFile("d", "11", "i", yesterday, today));
        // Nothing was written yesterday, so a range covering only yesterday gives "0".
        assertEquals("0", files.readFreqFile("d", "11", "i", yesterday, yesterday));
        // Counting back 1 day and 7 days both include today, so they return the values just
        // written.
        assertEquals("3", files.readFreqFile1("d", "11", "i", 1));
        assertEquals("5", files.readFreqFile1("d", "12", "i", 7));
    }
}

/*
 * Checks that analytics events tracked through AnalyticsAPI stay in the app's SQLite store until a
 * collector accepts them, reading the store back through its content provider. It also checks that
 * the store still works after onUpgrade. track idles every looper so that storing and sending
 * finish before the test reads anything; storedEvents reads the data column in _id order, oldest
 * first.
 */
package com.youzan.mobile.growinganalytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.youzan.mobile.growinganalytics.data.DBParams;
import com.youzan.mobile.growinganalytics.data.TrackDataDBHelper;

import host.CollectorStub;
import host.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackWorkerTest {
    private static final Uri EVENTS = Uri.parse("content://com.midelio.link.shop.TrackDataContentProvider/events");

    private static void track(String eventId) {
        AnalyticsAPI.Companion.get(RuntimeEnvironment.getApplication()).buildEvent(eventId).track();
        // Idling every looper Robolectric knows about lets posted tracking work finish before the
        // store is read.
        ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
    }

    private static List<String> storedEvents() {
        List<String> data = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(EVENTS, new String[]{"data"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                data.add(cursor.getString(0));
            }
        }
        return data;
    }

    @Test
    public void eventsStayStoredUntilTheCollectorAcceptsThem() throws Exception {
        String base = StubServer.startAll();
        // CollectorStub.RECEIVED is shared across tests, so only the entries after this count
        // belong to this test.
        int before = CollectorStub.RECEIVED.size();

        AnalyticsAPI.Companion.setDataServerUrl(base + "/refused");
        track("first");
        AnalyticsAPI.Companion.setDataServerUrl("http://127.0.0.1:1/down");
        // With the collector first refusing and then unreachable, both events stay stored and
        // nothing new is received.
        track("second");
        List<String> stored = storedEvents();
        assertEquals(2, stored.size());
        assertEquals(true, stored.get(0).contains("\"eventId\":\"first\""));
        assertEquals(before, CollectorStub.RECEIVED.size());

        AnalyticsAPI.Companion.setDataServerUrl(AnalyticsConfig.INSTANCE.getANALYTICS_SERVER_ADDRESS());
        // Once the collector answers, the third track sends the two stored events too, in order,
        // and the store empties.
        track("third");
        List<String> received = CollectorStub.RECEIVED.subList(before, CollectorStub.RECEIVED.size());
        assertEquals(3, received.size());
        // The first 26 characters are "collector /v3/js/log " (21 characters) plus the five-letter
        // event id.
        assertEquals("collector /v3/js/log first", received.get(0).substring(0, 26));
        assertEquals("collector /v3/js/log third", received.get(2).substring(0, 26));
        assertEquals(0, storedEvents().size());
    }

    @Test
    public void upgradedDatabaseKeepsStoringEvents() {
        TrackDataDBHelper helper = new TrackDataDBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // onUpgrade runs directly on the open database, from the current DB_VERSION to the next.
        helper.onUpgrade(db, DBParams.DB_VERSION, DBParams.DB_VERSION + 1);
        AnalyticsAPI.Companion.setDataServerUrl("http://127.0.0.1:1/down");
        track("after upgrade");
        assertEquals(1, storedEvents().size());
    }
}

package com.garratro.lightnotification;

import static org.junit.Assert.*;

import android.app.Notification;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTrackerTest {

    private final MockWebServer server = new MockWebServer();
    private final String url = System.getProperty("tracker.url");
    private String body;

    @Before
    public void pointTrackerAtServer() throws Exception {
        server.enqueue(new MockResponse());
        server.start();
        System.setProperty("tracker.url", server.url("/LightNotification/trackNotifications.php").toString());
    }

    @After
    public void restore() throws Exception {
        server.shutdown();
        System.setProperty("tracker.url", url);
    }

    private String field(String name) throws Exception {
        if (body == null)
            body = server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8();
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n").matcher(body);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void postedNotificationReachesEndpoint() throws Exception {
        Robolectric.buildService(NotificationService.class).create().get()
                .onNotificationPosted(NotificationServiceTest.notification("msg"));

        assertEquals("com.example.chat", field("package"));
        assertEquals("msg", field("category"));
    }

    @Test
    public void formCarriesFieldsWithEmptyForNullAndDecimalColor() throws Exception {
        Notification n = new Notification();
        n.color = 0xFFFF0000;
        NotificationTracker.trackAppNotification(null, n);

        assertEquals("", field("package"));
        assertEquals("", field("category"));
        assertEquals("-65536", field("color"));
    }

    @Test
    public void failedRequestIsOnlyPrinted() throws Exception {
        server.shutdown();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            new NotificationService().trackNotification(NotificationServiceTest.notification("msg"));
            for (int i = 0; i < 100 && !printed.toString().contains("Error: java.net.ConnectException"); i++)
                Thread.sleep(50);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Error: java.net.ConnectException"));
    }
}

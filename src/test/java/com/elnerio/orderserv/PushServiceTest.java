/*
 * Checks that the Firebase messaging service the manifest declares turns a data message into a
 * notification, and that the notification's picture is downloaded over HTTP. setUp reads a PNG
 * from the app's assets and serves it at /offer.png from a loopback server on a port the OS picks.
 * It then confirms through the package manager that the service is registered, and creates that
 * service with Robolectric. picture() builds URLs on the chosen port, and tearDown stops the
 * server. Both tests read the posted notification with id 0 from the NotificationManager shadow.
 */
package com.elnerio.orderserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.elnerio.orderserv.service.KfcFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * The push service that the manifest names for Firebase's messages; the message picture comes from a server on
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private Context context;
    private NotificationManager notifications;
    private HttpServer pictures;
    private FirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        notifications = context.getSystemService(NotificationManager.class);
        byte[] png;
        // The bytes are read once, before the server starts; the handler lambda captures this
        // array, so every request to /offer.png gets the same bytes.
        try (InputStream in = context.getAssets().open("offlinebg.png")) {
            png = in.readAllBytes();
        }
        pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /offer.png has a context, so any other path, such as /missing.png in the second
        // test, gets the HttpServer's 404 answer.
        pictures.createContext("/offer.png", exchange -> {
            // The declared length is the exact byte count, so the body is sent as fixed-length;
            // close() ends the exchange.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        pictures.start();

        // Only services in this package that answer Firebase's MESSAGING_EVENT action are
        // returned; the assertion checks just the first match.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        assertEquals(KfcFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
        service = Robolectric.setupService(KfcFirebaseMessagingService.class);
    }

    @After
    public void tearDown() {
        // stop(0) returns without waiting for open exchanges, so the port is freed before the next
        // test's setUp.
        pictures.stop(0);
    }

    private String picture(String path) {
        // getAddress() reports the port that was actually bound, because 0 was requested.
        return "http://127.0.0.1:" + pictures.getAddress().getPort() + path;
    }

    @Test
    public void pushIsShownAsANotificationWithItsPictureThatOpensTheApp() {
        service.onMessageReceived(new RemoteMessage.Builder("shop@fcm.googleapis.com")
                .addData("title", "Today's deal").addData("body", "Two for one").addData("img_url", picture("/offer.png"))
                .build());

        // The test relies on the service posting under id 0; a missing notification would make the
        // next line throw a NullPointerException.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Today's deal", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two for one", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void brazePushesAreNotShownHereAndAPictureThatCannotBeFetchedIsLeftOut() {
        // A message carrying "_ab" must post nothing. The null check comes before the second
        // message because that message also posts under id 0.
        service.onMessageReceived(new RemoteMessage.Builder("shop@fcm.googleapis.com")
                .addData("_ab", "true").addData("t", "From Braze").addData("a", "Hello").build());
        assertNull(shadowOf(notifications).getNotification(0));

        service.onMessageReceived(new RemoteMessage.Builder("shop@fcm.googleapis.com")
                .addData("title", "Deal").addData("body", "Gone").addData("img_url", picture("/missing.png")).build());
        assertEquals("Deal", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertNull(shadowOf(notifications).getNotification(0).extras.get(Notification.EXTRA_PICTURE));
    }
}

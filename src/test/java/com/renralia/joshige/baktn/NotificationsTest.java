/*
 * Tests local notifications and push notifications under Robolectric. Local notifications are set
 * and cancelled by native commands through the WebViewClient of a WebviewActivity opened with
 * StandIn running. Push messages are delivered straight to RemoteNotificationReceiver. Each test
 * first turns notifications back on, because the enable flag is shared across the app. Alarms are
 * read from the AlarmManager held by LocalPushSingleton and fired by hand. The main looper is then
 * idled so the notification is posted before it is inspected.
 */
package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.renralia.joshige.baktn.notification.LocalPushSingleton;
import com.renralia.joshige.baktn.notification.RemoteNotificationReceiver;
import com.renralia.vcode.fcm.VCRegisterNotificationChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** ローカル通知（ゲームページから予約→アラームで表示、取り消し）とプッシュ通知の表示 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private WebviewActivity web;

    @Before
    public void openGamePage() throws Exception {
        StandIn.start();
        web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        command("notificationSetting/change", "{\"enable\":1}"); // 他のテストが切った設定（アプリ内で共有）を戻す
    }

    @After
    public void stopServer() {
        StandIn.stop();
    }

    private void command(String job, String params) {
        WebView wv = (WebView) web.findViewById(R.id.webView);
        // No callback parameter is added: these commands are only checked by the client claiming
        // the URL and by their effects.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
                web.getString(R.string.app_controll) + "://" + job + "?params=" + Uri.encode(params)));
    }

    private static ShadowAlarmManager alarms() {
        // Uses the AlarmManager instance kept by LocalPushSingleton, which the set and cancel
        // commands schedule on.
        return shadowOf(LocalPushSingleton.getInstance().alarmManager);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void localNotificationSetFiresIntoItsChannel() {
        long before = System.currentTimeMillis();
        command("localNotification/set", "{\"message\":\"体力が回復しました\",\"type\":1,\"delay\":3600}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // delay is in seconds, so 3600 must become a trigger time at least 3,600,000 ms after the
        // moment taken before the command.
        assertTrue(alarm.triggerAtTime >= before + 3600_000L);

        alarms().fireAlarm(alarm);
        // Firing the alarm posts its broadcast to the main looper, and idling runs it so the
        // notification is shown before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("体力が回復しました", shadowOf(shown.get(0)).getContentText().toString());
        // The channel id on the notification must name a registered channel; on Android 8 and
        // later a notification posted to an unknown channel is not shown.
        assertNotNull(notifications().getNotificationChannel(shown.get(0).getChannelId()));
    }

    @Test
    public void localNotificationCancelRemovesTheAlarm() {
        command("localNotification/set", "{\"message\":\"体力が回復しました\",\"type\":1,\"delay\":3600}");
        // Cancelling with the same type 1 removes the only scheduled alarm, so none remains.
        command("localNotification/cancel", "{\"type\":1}");
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void pushMessageShowsNotification() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "イベント開始").putExtra("reserve_id", "r1");
        // Creating and starting the service with the push intent handles it at once, so the
        // notification can be counted right after.
        Robolectric.buildService(RemoteNotificationReceiver.class, push).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("イベント開始", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void notificationIntentsAreImmutableAsAndroid12Requires() {
        // targetSdk 31 以上では FLAG_IMMUTABLE も FLAG_MUTABLE もない PendingIntent の作成が IllegalArgumentException になる
        command("localNotification/set", "{\"message\":\"体力が回復しました\",\"type\":1,\"delay\":3600}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm's PendingIntent is checked here, and each shown notification's content intent
        // is checked below, covering both the local path and the push path.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "イベント開始");
        Robolectric.buildService(RemoteNotificationReceiver.class, push).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        // One notification from the fired alarm plus one from the push gives 2.
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            assertTrue(shadowOf(n.contentIntent).isImmutable());
        }
    }

    @Test
    public void channelsFromResourcesStopWhereANameIsNotDefined() {
        // strings.xml は notification_channel_id を持つが notification_channel_name は持たない
        int before = notifications().getNotificationChannels().size();
        new VCRegisterNotificationChannel().createFromRes(web);
        // Comparing with the count taken before, rather than with zero, keeps channels the app
        // created earlier out of the check.
        assertEquals(before, notifications().getNotificationChannels().size());
    }
}

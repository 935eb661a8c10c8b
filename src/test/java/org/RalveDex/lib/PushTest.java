/*
 * Exercises push registration, remote messages and local notifications. These pass through the
 * app's GCM receiver and intent service and RalveDexActivity's bridge, with Robolectric's shadow
 * managers recording what was posted or scheduled. gcmSends plays one server message end to end,
 * posted reads a notification back by id, and assertOpensTheLauncherActivity checks that tapping a
 * notification dismisses it and starts the app's entry activity.
 */
package org.RalveDex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import jp.obreto.kurohige.second.GCMIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

public class PushTest extends RunningAppTest {

    /**
     * Plays the GCM server: its broadcast reaches GCMReceiver, whose service then runs it.
     * Robolectric registers manifest receivers with their actions only: no category, no permission.
     */
    private void gcmSends(String action, String extra, String value) {
        // Cleared first so the next started service is the one this broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(action).putExtra(extra, value));
        idleMain();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The receiver only starts the service; the test builds it and feeds it the started intent
        // as one command.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        // The intent service handles its work on its own looper, so every looper is idled, not
        // just the main one.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static void assertOpensTheLauncherActivity(Notification notification) {
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("jp.welrera.kurohige.second.gply.KurohigeSecondGply",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void registrationIdBecomesThePushKeyUntilUnregistered() {
        gcmSends("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "REG-42");
        assertEquals("REG-42", RalveDexActivity.getPushKey());
        // An unregistered answer resets the push key to an empty string.
        gcmSends("com.google.android.c2dm.intent.REGISTRATION", "unregistered", app.getPackageName());
        assertEquals("", RalveDexActivity.getPushKey());
    }

    @Test
    public void pushMessagePostsANotification() {
        gcmSends("com.google.android.c2dm.intent.RECEIVE", "message", "Treasure awaits");
        // A remote message is posted under notification id 0, with its text as the ticker.
        Notification notification = posted(0);
        assertEquals("Treasure awaits", notification.tickerText.toString());
        assertOpensTheLauncherActivity(notification);
    }

    @Test
    public void localNotificationFiresAfterItsDelayUnlessCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        // Arguments are the text, a delay in seconds and an id. A 60-second delay must schedule an
        // RTC_WAKEUP alarm 60,000 ms after the call, bounded by the clock read before and after
        // it.
        RalveDexActivity.showLocalNotification("Come back", 60, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60_000);

        // Firing the alarm posts the notification under the id given when it was scheduled.
        alarms.fireAlarm(alarm);
        idleMain();
        Notification notification = posted(7);
        assertEquals("Come back", notification.tickerText.toString());
        assertOpensTheLauncherActivity(notification);

        RalveDexActivity.showLocalNotification("Later", 30, 8);
        // Cancelling by id removes the pending alarm, leaving nothing scheduled.
        RalveDexActivity.cancelLocalNotification(8);
        assertEquals(List.of(), alarms.getScheduledAlarms());
    }
}

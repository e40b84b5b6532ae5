/*
 * Drives the alarm logic under Robolectric with a pinned clock: setUp makes
 * Calendar.getInstance(TimeZone) return the instant held in now, in the zone held in zone, so a
 * test sets those two fields before calling Alarm.setup or ring. ring schedules the alarm, fires
 * the next scheduled one through the shadow AlarmManager and idles the main looper so the
 * resulting work runs. played then reads which tones reached the started state. Hour switches come
 * from Utility.save with DAY, and each test checks the sounds, notifications, toasts and next
 * trigger time that follow.
 */
package asia.remix.clocksignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Indexed by hour of day, with hours 0 through 7 off and 8 through 23 on, so 3:00 and the hour
     * after 23:59 stay silent while 8:00 and 10:00 chime.
     */
    private static final boolean[] DAY = {false, false, false, false, false, false, false, false,
            true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications =
            shadowOf(context.getSystemService(NotificationManager.class));
    /**
     * Filled by the create listener in setUp with every player the app makes, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MockedStatic<Calendar> clock;
    /**
     * Read at each stubbed Calendar call, so a test may switch zones midway, as the Kathmandu case
     * does.
     */
    private TimeZone zone = TimeZone.getTimeZone("UTC");
    private long now;

    /** Pins the time that the app reads from Calendar.getInstance, and gives the tones as media. */
    @Before
    public void setUp() {
        // CALLS_REAL_METHODS keeps every other static Calendar method real; only the
        // getInstance(TimeZone) overload is stubbed below.
        clock = mockStatic(Calendar.class, CALLS_REAL_METHODS);
        // The answer reads now and zone when it is called, not when it is stubbed, so later
        // assignments to either field take effect; the caller's zone argument is ignored.
        clock.when(() -> Calendar.getInstance(any(TimeZone.class))).thenAnswer(invocation -> {
            Calendar calendar = new GregorianCalendar(zone);
            calendar.setTimeInMillis(now);
            return calendar;
        });
        // Registers a 500 ms duration with no preparation delay for each tone's source, so the
        // shadow player can prepare and start them.
        for (int tone : new int[] {R.raw.jihou00, R.raw.jihou05, R.raw.jihou06}) {
            ShadowMediaPlayer.addMediaInfo(tone(tone), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // A static mock stays bound to its thread until closed, and another mockStatic on Calendar
        // in the next test would fail without this.
        clock.close();
    }

    private static DataSource tone(int id) {
        // played() results are compared against these values, so this form has to equal the source
        // the players were given.
        return DataSource.toDataSource("android.resource://asia.remix.clocksignal/" + id);
    }

    private long millis(int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar(zone);
        // clear zeroes the milliseconds, so the result is an exact second in zone on one fixed
        // day.
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, 12, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    /** Sets the alarm, then at the given time fires it as AlarmManager does. */
    private void ring(int hour, int minute) {
        now = millis(hour, minute, 0);
        Alarm.setup(context);
        // Assumes setup left an alarm scheduled; fireAlarm delivers its PendingIntent as the
        // system would.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling runs the broadcast and anything it posts to the main looper before the test
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tones played so far, in order. */
    private List<DataSource> played() {
        List<DataSource> tones = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            // Players that were created but never started are left out.
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                tones.add(player.getDataSource());
            }
        }
        return tones;
    }

    private long nextAlarm() {
        return alarms.peekNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void setupWakesTheDeviceAtTheNextLocalMarkAndThreeSecondsBeforeTheHour() {
        // At 10:20:30 the next ten-minute mark is 10:30:00, set as a wake-up alarm.
        now = millis(10, 20, 30);
        Alarm.setup(context);
        assertEquals(millis(10, 30, 0), nextAlarm());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
        // At 10:50:30 the next alarm is 10:59:57, three seconds ahead of 11:00.
        now = millis(10, 50, 30);
        Alarm.setup(context);
        assertEquals(millis(10, 59, 57), nextAlarm());
        // Once 10:59:57 has passed, at 10:59:58, the next alarm expected is 11:10:00.
        now = millis(10, 59, 58);
        Alarm.setup(context);
        assertEquals(millis(11, 10, 0), nextAlarm());
        // Three setup calls leave a single alarm, so each call replaces the one before.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Kathmandu's offset is not a whole number of hours, yet millis builds in the same zone,
        // so the alarm still falls at 10:59:57 local time.
        zone = TimeZone.getTimeZone("Asia/Kathmandu");
        now = millis(10, 50, 30);
        Alarm.setup(context);
        assertEquals(millis(10, 59, 57), nextAlarm());
    }

    @Test
    public void anHourSwitchedOnChimesAndNotifies() {
        Utility.save(context, DAY);
        // Hour 10 is on in DAY, so the hour tone plays and a notification shows the time and opens
        // MainActivity; the next alarm is the 10:10 mark.
        ring(10, 0);
        assertEquals(List.of(tone(R.raw.jihou00)), played());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("2026/12/12 10:00:00", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(millis(10, 10, 0), nextAlarm());
    }

    @Test
    public void anHourSwitchedOffStaysSilentButSetsTheNextAlarm() {
        Utility.save(context, DAY);
        // Hour 3 is off in DAY: nothing plays or notifies, yet the chain of alarms goes on.
        ring(3, 0);
        assertEquals(List.of(), played());
        assertEquals(List.of(), notifications.getAllNotifications());
        assertEquals(millis(3, 10, 0), nextAlarm());
    }

    @Test
    public void atMinute59TheNextHourDecides() {
        Utility.save(context, DAY);
        // 7:59 plays the hour tone because hour 8 is on; 23:59 adds nothing because hour 0 is off,
        // leaving the count at one.
        ring(7, 59);
        assertEquals(List.of(tone(R.raw.jihou00)), played());
        ring(23, 59);
        assertEquals(1, played().size());
    }

    @Test
    public void halfHourAndTenMinuteChimesFollowTheirSwitches() {
        Utility.save(context, DAY);
        // Both extra switches start off, so neither ring plays.
        ring(10, 30);
        ring(10, 20);
        assertEquals(List.of(), played());
        Utility.setHalf(context, true);
        Utility.setMinute(context, true);
        ring(10, 30);
        ring(10, 20);
        assertEquals(List.of(tone(R.raw.jihou06), tone(R.raw.jihou05)), played());
        // The first notification listed carries the later ring's time.
        assertEquals("2026/12/12 10:20:00",
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void withNotificationsOffTheToneStillPlays() {
        Utility.save(context, DAY);
        Utility.setNotification(context, false);
        ring(10, 0);
        assertEquals(List.of(tone(R.raw.jihou00)), played());
        assertEquals(0, notifications.size());
    }

    @Test
    public void withNoSavedHoursTheAlarmToastsAndStops() {
        // With no hours saved, setup shows the error toast and schedules nothing.
        ring(10, 0);
        assertEquals("Preferences error.\nSorry, aborted.", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(List.of(), played());
    }

    private void boot() {
        // Sent as the system does after start-up; idling lets the receiver run.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSetsTheAlarmWithAutoStartAndSavedHours() {
        // With nothing saved, boot gives the error toast; with hours saved but auto start off, it
        // sets no alarm; with auto start on, the alarm goes to the next mark, 10:30:00.
        boot();
        assertEquals("Preferences error.\nSorry, aborted.", ShadowToast.getTextOfLatestToast());
        Utility.save(context, DAY);
        Utility.setAutoStart(context, false);
        boot();
        assertNull(alarms.peekNextScheduledAlarm());
        Utility.setAutoStart(context, true);
        now = millis(10, 20, 30);
        boot();
        assertEquals(millis(10, 30, 0), nextAlarm());
    }
}

/*
 * Opens MainActivity under Robolectric and checks what its hour list, toolbar menu and toasts
 * show. It also checks what the activity saves through Utility and schedules with AlarmManager.
 * Settings changed in one activity are read back by a second one opened with open, which is how
 * the tests check that changes persist. Menu titles are refreshed by calling onPrepareOptionsMenu
 * before they are read.
 */
package asia.remix.clocksignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    private static MainActivity open() {
        // setup takes the activity through create, start and resume, so the list, toolbar and
        // alarm are in place.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String label(MainActivity activity, int hour) {
        ListView listView = activity.findViewById(R.id.listView);
        // Builds the row at position hour from the adapter and reads its label, without depending
        // on which rows the list has laid out.
        TextView label = listView.getAdapter().getView(hour, null, listView).findViewById(R.id.label);
        return label.getText().toString();
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void opensWithTheDefaultHoursSavedAndSetsTheAlarm() {
        // Taken before opening, so the first trigger must fall after this and no more than one
        // lRepeatPeriod later.
        long start = System.currentTimeMillis();
        MainActivity activity = open();
        assertEquals("ClockSignal 1.0", activity.getSupportActionBar().getTitle());
        assertEquals(24, ((ListView) activity.findViewById(R.id.listView)).getCount());
        // With nothing saved, opening stores the defaults: 24 entries, with hour 7 off and hour 8
        // on.
        assertEquals("7:00 [OFF]", label(activity, 7));
        assertEquals("8:00 [ON]", label(activity, 8));
        boolean[] saved = Utility.load(context);
        assertEquals(24, saved.length);
        assertFalse(saved[7]);
        assertTrue(saved[8]);
        long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
        assertTrue(trigger > start && trigger <= start + Alarm.lRepeatPeriod);
    }

    @Test
    public void tapFlipsAnHourAndSavesIt() {
        MainActivity activity = open();
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 3, 3);
        assertEquals("3:00 [ON]", label(activity, 3));
        assertEquals("3:00 switched on", ShadowToast.getTextOfLatestToast());
        // A fresh activity reads the saved hours, so the flip must have been stored.
        assertEquals("3:00 [ON]", label(open(), 3));
    }

    @Test
    public void menuSwitchesShowTheirStateAndFlip() {
        MainActivity activity = open();
        Menu menu = menu(activity);
        int[] items = {R.id.notification, R.id.menu5, R.id.half, R.id.minute};
        String[] names = {"Notification", "Auto start", "Half-hour chime", "10-minute chime"};
        // Defaults for each item in order: notification and auto start on, both chimes off.
        boolean[] before = {true, true, false, false};
        for (int i = 0; i < items.length; i++) {
            // Titles are set in onPrepareOptionsMenu, so it is called before each read.
            activity.onPrepareOptionsMenu(menu);
            assertEquals(names[i] + (before[i] ? " [ON]" : " [OFF]"), menu.findItem(items[i]).getTitle().toString());
            // performIdentifierAction returns true only when the item was handled.
            assertTrue(menu.performIdentifierAction(items[i], 0));
            assertEquals(names[i] + (before[i] ? " switched off" : " switched on"), ShadowToast.getTextOfLatestToast());
            activity.onPrepareOptionsMenu(menu);
            assertEquals(names[i] + (before[i] ? " [OFF]" : " [ON]"), menu.findItem(items[i]).getTitle().toString());
        }
    }

    @Test
    public void stopCancelsTheAlarmAndCloses() {
        MainActivity activity = open();
        assertNotNull(alarms.peekNextScheduledAlarm());
        // menu6 both cancels the alarm and finishes the activity, whereas menu9 in exitCloses
        // finishes but leaves the alarm set.
        menu(activity).performIdentifierAction(R.id.menu6, 0);
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitCloses() {
        MainActivity activity = open();
        menu(activity).performIdentifierAction(R.id.menu9, 0);
        assertTrue(activity.isFinishing());
        assertNotNull(alarms.peekNextScheduledAlarm());
    }
}

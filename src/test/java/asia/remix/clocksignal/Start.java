/*
 * Launches MainActivity as the launcher would, then prints its toolbar title followed by each hour
 * row's label, one per line, for reading by eye; it asserts nothing.
 */
package asia.remix.clocksignal;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does and prints what its screen shows: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getSupportActionBar().getTitle());
        ListView listView = activity.findViewById(R.id.listView);
        for (int i = 0; i < listView.getCount(); i++) {
            // Builds each row from the adapter rather than reading the list's children.
            TextView label = listView.getAdapter().getView(i, null, listView).findViewById(R.id.label);
            System.out.println(label.getText());
        }
    }
}

/*
 * Schedules one wake-up broadcast to BroadcastReceiverAlarm at the next ten-minute mark of local
 * time, moving the top-of-hour mark three seconds earlier. Every call rebuilds the static fields
 * with the same request code, so it replaces any previous registration.
 */
package asia.remix.clocksignal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class Alarm {

    static final String TAG = "Alarm";

    /** アラームPendingIntentのリクエストコード */
    protected static final int PENDING_ID = 999;

    /** アラーム時間幅(ms) */
    protected static final long lWindowLengthMillis = 500;

    /** 誤差時間調整分(ms) */
    protected static final long lAdjust = 3000;

    /** アラーム繰り返し周期(ms) 10分=600000ms */
    protected static final long lRepeatPeriod = 10*60*1000;

    private static AlarmManager alarmManager;
    private static Intent intent;
    private static PendingIntent pendingIntent;

    /** 目覚まし時計登録 */
    public static void setup(Context context) {
        intent = new Intent(context, BroadcastReceiverAlarm.class);
        pendingIntent = PendingIntent.getBroadcast(context, PENDING_ID, intent, 0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 時刻取得
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        Log.d(TAG, "★"+calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) +
                "-" + calendar.get(Calendar.DAY_OF_MONTH)+" "+
                calendar.get(Calendar.HOUR_OF_DAY) + ":" +
                calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));

        long lCurrent = calendar.getTimeInMillis();

        // 59分台は避ける
        if(59==calendar.get(Calendar.MINUTE)){
            // Near the hour the early target may already be past: 10:59:58 plus 3 s is 11:00:01,
            // so the next target becomes 11:10:00, not 10:59:57.
            lCurrent += lAdjust;
        }

        // 次回シグナル設定
        lCurrent = lCurrent - ((lCurrent + calendar.getTimeZone().getOffset(lCurrent)) % lRepeatPeriod) + lRepeatPeriod;
        calendar.setTimeInMillis(lCurrent);

        // 誤差時間調整
        if(0==calendar.get(Calendar.MINUTE)){
            // The receiver then sees minute 59 and checks the next hour's flag.
            calendar.setTimeInMillis(lCurrent-lAdjust);
        }

        Log.d(TAG, "★次" + String.format(context.getString(R.string.clock), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));

        // アラーム時刻設定
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            // setWindow keeps delivery within 500 ms of the target.
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), lWindowLengthMillis, pendingIntent);
        }
    }
}

/*
 * Handles each chime alarm: it first reschedules the next one through Alarm.setup. It then uses
 * the saved hourly flags and the half-hour and ten-minute settings to decide whether this tick
 * sounds, which clip plays, and whether to post a notification that opens MainActivity. A tick at
 * minute 59 is the early-fired top-of-hour chime, so it is judged by the following hour.
 */
package asia.remix.clocksignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * インテントレシーバ(アラーム)
 */
public class BroadcastReceiverAlarm extends BroadcastReceiver {

    static final String TAG = "BroadcastReceiverAlarm";
    /**
     * Holds the player for the current tick; the listener below releases it once playback ends.
     */
    private MediaPlayer mediaPlayer;

    /** 音声再生完了時のリスナ */
    private MediaPlayer.OnCompletionListener onCompletionListener =
        new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        };

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean[] bAlarms = Utility.load(context);
        // Returning here also skips Alarm.setup, so no further alarm is scheduled until the app or
        // the start receiver sets one up.
        if (null == bAlarms) {
            Toast.makeText(context, "Preferences error.\nSorry, aborted.", Toast.LENGTH_SHORT).show();
            return;
        }

        // 次回登録
        Alarm.setup(context);

        // 時刻取得
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        String strHM = String.format(context.getString(R.string.clock), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
        Log.d(TAG, "★★★onReceive()" + strHM);

        // 日付取得
        String strDate = String.format(context.getString(R.string.date), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH));

        // アラーム実行判定チェック
        int iHour = calendar.get(Calendar.HOUR_OF_DAY);

        // Flags are indexed by hour 0-23; at minute 59 the next hour is used, wrapping 23:59 to
        // index 0, e.g. 07:59:57 checks bAlarms[8].
        int iMin = calendar.get(Calendar.MINUTE);
        if( 59== iMin){
            if( 23 > iHour){
                if( !bAlarms[iHour+1] ){
                    return;
                }
            } else {
                if( !bAlarms[0] ){
                    return;
                }
            }
        }else{
            if( !bAlarms[iHour] ){
                return;
            }
        }

        // メインアクティビティ呼び出し設定
        Intent intentMain = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT refreshes any existing
        // matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Alarm.PENDING_ID, intentMain,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 通知内容
        Notification notification;

        // (0,59)分
        if( 0 ==iMin || 59== iMin ){
            // 音声の再生準備
            mediaPlayer = MediaPlayer.create(context, R.raw.jihou00);
            // Top-of-hour ticks (minute 0 or 59) that passed the hour check sound jihou00 and also
            // request the default notification lights.
            notification = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(context.getString(R.string.app_name))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(strDate + " " + strHM)
                    .setShowWhen(false)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent)
                    .build();
        }else{
            // 30分
            if( 30==iMin && Utility.getHalf(context)){
                // 音声の再生準備
                mediaPlayer = MediaPlayer.create(context, R.raw.jihou06);
                // Minute 30 gets jihou06 only when the half-hour setting is on; with it off,
                // minute 30 falls to the ten-minute branch below.
                notification = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(context.getString(R.string.app_name))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(strDate + " " + strHM)
                        .setShowWhen(false)
                        .setContentIntent(pendingIntent)
                        .build();
            }else{
                // 音声有効判定
                if( Utility.getMinute(context)){
                    // 音声の再生準備
                    mediaPlayer = MediaPlayer.create(context, R.raw.jihou05);
                    // Remaining ticks, such as minute 10 or 40, sound jihou05 only with the
                    // ten-minute setting on; otherwise the tick is silent and nothing is posted.
                    notification = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
                            .setTicker(context.getString(R.string.app_name))
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(strDate + " " + strHM)
                            .setShowWhen(false)
                            .setContentIntent(pendingIntent)
                            .build();
                }else{
                    return;
                }
            }
        }

        // 音声再生完了リスナ設定
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        // 音声の再生を開始
        mediaPlayer.start();

        // 通知有効判定
        if( Utility.getNotification(context)){
            // The notification is built for every sounding tick but posted only when enabled; the
            // fixed id R.string.app_name makes each post replace the previous one.
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(R.string.app_name, notification);
        }
    }
}

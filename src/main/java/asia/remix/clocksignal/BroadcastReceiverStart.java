/*
 * Re-arms the chime alarm when the broadcast arrives; on boot completion it first honours the
 * auto-start setting, which defaults to on.
 */
package asia.remix.clocksignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * インテントレシーバ(開始：起動・再起動時)
 */
public class BroadcastReceiverStart extends BroadcastReceiver {

    static final String TAG = "BroadcastReceiverStart";

    @Override
    public void onReceive(Context context, Intent intent) {

        String strAction = intent.getAction();
        Log.d(TAG, "★onReceive()" + strAction);

        // 起動・再起動起動判定
        if(strAction!=null && strAction.equals(Intent.ACTION_BOOT_COMPLETED)){
            // 自動スタートオプション確認
            if (!Utility.getAutoStart(context)) {
                return;// 自動スタート無効
            }
        }

        // Any other action, including a null one, schedules without that check, but only once
        // saved hourly flags can be loaded.
        boolean[] bAlarms = Utility.load(context);
        if (null == bAlarms) {
            Toast.makeText(context, "Preferences error.\nSorry, aborted.", Toast.LENGTH_SHORT).show();
            return;
        }

        // 次回登録
        Alarm.setup(context);

    }
}

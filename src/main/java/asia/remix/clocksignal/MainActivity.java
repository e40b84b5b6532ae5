/*
 * Shows the main screen: a list with one row per hour, whose on/off flags live in the static
 * bAlarms array and are saved through Utility after every tap. An options menu toggles the stored
 * notification, auto-start, half-hour and ten-minute settings or cancels the alarm, and a banner
 * ad is shown. onCreate loads or seeds the flags before building the list, then calls Alarm.setup
 * so an alarm is pending whenever the screen opens. The alarm is not re-registered on a toggle,
 * since BroadcastReceiverAlarm reads the saved flags at each tick.
 */
package asia.remix.clocksignal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity {

    /**
     * Application context, set in onCreate and used for toasts and alarm calls afterwards.
     */
    private Context context;
    /** メイン画面表示の文字列配列 */
    protected static String[] sArrayHour;
    /** 登録・未登録フラグ */
    protected static boolean[] bAlarms;

    static final String TAG = "Main";

    /**
     * Built in onCreate; its rows render from bAlarms, so it must be notified after a flag
     * changes.
     */
    private ArrayAdapter<String> adapter;

    AdView adView;
    AdRequest adRequest;

    /**
     * Builds a fresh ad request on each call; onCreate loads it into the layout's AdView.
     */
    static AdRequest getAdRequest(){
        return new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")	// テスト端末のデバイスID
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Main画面のサポートアクションバーにツールバーを設定
        setSupportActionBar(toolbar);

        // バナー広告
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("●", "MobileAds():onInitializationComplete()" + initializationStatus);
            }
        });

        adRequest = getAdRequest();
        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        // The application context outlives this activity and is what Alarm.setup and the toasts
        // receive.
        context = getApplicationContext();
        // バージョン情報設定
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name) +
                    " " + getVersionName(context));

        // Row labels for toast messages; positions index both this array and bAlarms, so the hours
        // array must not be longer than the 24 flags.
        sArrayHour = getResources().getStringArray(R.array.hours);

        // 前回登録値ロード
        bAlarms = Utility.load(getApplicationContext());
        // With no loaded list, hours 0-7 start off and 8-23 on, and the default is saved at once
        // so the receivers can load it.
        if (null == bAlarms) {
            bAlarms = new boolean[]
                    {false,false,false,false,false,false,false,false,
                    true,true,true,true,true,true,true,true,
                    true,true,true,true,true,true,true,true};
            Utility.save(getApplicationContext(), bAlarms);
        }

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter is backed by a second copy of the hours array from resources; getItem
        // returns these labels.
        adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.label,
                getResources().getStringArray(R.array.hours)){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when given, inflating a fresh one only when none exists.
                if(null==convertView){
                    convertView = inflater.inflate(R.layout.list_item,parent,false);
                }
                // レイアウトに背景色を設定
                LinearLayout llay = convertView.findViewById(R.id.layout);
                // Row alpha fades toward midday and back: position 0 gives 122, 12 gives 2, 23
                // gives |122-230| = 108.
                int iIlum = Math.abs( 122 - position*10);
                llay.setBackgroundColor(Color.argb(iIlum, 25, 25, 112));
                // 表示文字列
                final TextView textView = convertView.findViewById(R.id.label);
                ImageView imageView = convertView.findViewById(R.id.icon);
                Resources resources = getResources();
                // Text and checkbox icon come from the flag, not from the adapter's string, so
                // they follow toggles after notifyDataSetChanged.
                if(bAlarms[position]){
                    textView.setText(getItem(position) + " [" + resources.getString(R.string.on)+"]");
                    imageView.setImageResource(android.R.drawable.checkbox_on_background) ;
                }else{
                    textView.setText(getItem(position) + " [" + resources.getString(R.string.off)+"]");
                    imageView.setImageResource(android.R.drawable.checkbox_off_background) ;
                }
                return convertView ;
            }
        };

        ListView listView = findViewById(R.id.listView);
        // アダプタの登録
        listView.setAdapter(adapter);
        // 項目が選択された時のリスナ登録
        listView.setOnItemClickListener(listView_OnItemClickListener);
        // 目覚まし時計登録
        Alarm.setup(context);
    }

    /**
     * Each tap flips one hour, redraws the list, persists the whole array and shows the hour label
     * with the do_on or do_off text.
     */
    private AdapterView.OnItemClickListener listView_OnItemClickListener =
            new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 選択行のフラグを反転
                    bAlarms[position] = !bAlarms[position];
                    adapter.notifyDataSetChanged();
                    Utility.save(getApplicationContext(), bAlarms);
                    toast(sArrayHour[position],bAlarms[position]);
                }
            };

    public void toast(String msg,boolean on){
        String strOn;
        Resources resources = getResources();
        if( on ){
            strOn= resources.getString(R.string.do_on);
        }else{
            strOn = resources.getString(R.string.do_off);
        }

        Toast.makeText(context, msg + " " + strOn, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /** メニュー初期化 */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Titles are rebuilt each time the menu is prepared, so they show the stored state with an
        // on/off suffix from getStatus.
        MenuItem menuItem;
        menuItem=menu.findItem(R.id.notification);
        menuItem.setTitle(getResources().getString(R.string.notification)+
                getStatus(Utility.getNotification(this)));
        menuItem=menu.findItem(R.id.menu5);
        menuItem.setTitle(getResources().getString(R.string.start)+ getStatus(Utility.getAutoStart(this)));
        menuItem=menu.findItem(R.id.half);
        menuItem.setTitle(getResources().getString(R.string.half)+ getStatus(Utility.getHalf(this)));
        menuItem=menu.findItem(R.id.minute);
        menuItem.setTitle(getResources().getString(R.string.minute)+ getStatus(Utility.getMinute(this)));

        return true;
    }

    public String getStatus(boolean on) {
        Resources resources = getResources();
        if(on) {
            return " [" + resources.getString(R.string.on)+"]";
        }else{
            return " [" + resources.getString(R.string.off)+"]";
        }
    }

    /** オプションメニューアイテム選択 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Each toggle reads the stored value, saves its negation and toasts the new state;
        // returning true keeps the activity open.
        boolean isOn;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.notification:
                isOn = !Utility.getNotification(this);
                Utility.setNotification(this, isOn);
                toast(getResources().getString(R.string.notification), isOn);
                // アプリは終了しない
                return true;
            case R.id.menu5: // 自動スタート
                isOn = !Utility.getAutoStart(this);
                Utility.setAutoStart(this, isOn);
                toast(getResources().getString(R.string.start), isOn);
                return true;
            case R.id.half: // 半鐘
                isOn = !Utility.getHalf(this);
                Utility.setHalf(this, isOn);
                toast(getResources().getString(R.string.half), isOn);
                return true;
            case R.id.minute: // 分鐘
                isOn = !Utility.getMinute(this);
                Utility.setMinute(this, isOn);
                toast(getResources().getString(R.string.minute), isOn);
                return true;
            case R.id.menu6: // アラーム解除
                Log.d(TAG,"★アラーム解除");
                Intent intent = new Intent(context, BroadcastReceiverAlarm.class);
                // Same component, request code and flags as in Alarm.setup, so this PendingIntent
                // matches the registered one and cancel removes it. A later onCreate or start
                // broadcast registers a new alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Alarm.PENDING_ID, intent, 0);
                // アラーム削除
                AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                // 続けてアプリを終了
            case R.id.menu9:
                // The cancel case has no break and falls through here, so cancelling the alarm
                // also closes the activity.
                finish();// アプリを終了
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** バージョンネーム取得 */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        String versionName="";
        try {
            // On NameNotFoundException the trace is printed and the initial versionName value is
            // returned unchanged.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}

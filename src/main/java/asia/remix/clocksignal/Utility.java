/*
 * Persists the app's settings in one private SharedPreferences file named "Utility": the hourly
 * alarm flags as a Gson JSON string under "list", and four booleans through setPref and getPref.
 * Every write uses commit, which saves synchronously before returning. Reads pass per-key
 * defaults: auto-start and notification default to on, half-hour and ten-minute chimes to off.
 */
package asia.remix.clocksignal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class Utility {

    static final String TAG = "Utility";
    /** 保存キー */
    static final String LIST = "list";
    /** 半鐘有効キー */
    static final String HALF = "Half";
    /** 分鐘有効キー */
    static final String MINUTE = "Minute";
    /** 通知バー有効キー */
    static final String NOTIFICATION = "Notification";
    /** 自動スタートキー */
    static final String AUTO_START = "AutoStart";

    /**
     * 時間ごとの登録フラグ保存
     */
    public static void save(Context context,boolean[] flgs) {

        // Gson writes a boolean array as a JSON array, e.g. true and false become [true,false].
        String prefValue = new Gson().toJson(flgs);
        SharedPreferences pref = context.getSharedPreferences("Utility", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(LIST, prefValue);
        ed.commit();
    }

    /**
     * ロード
     */
    public static boolean[] load(Context context) {

        SharedPreferences pref = context.getSharedPreferences("Utility", Context.MODE_PRIVATE);
        String prefValue = pref.getString(LIST, "");
        // Callers get whatever Gson parses, and MainActivity and both receivers treat a null
        // result as nothing stored. The array length is not checked here, while callers index it
        // by hour 0-23.
        return new Gson().fromJson(prefValue, boolean[].class);
    }

    /**
     * 環境設定
     */
    public static void setPref(Context context,boolean sel,String key) {

        SharedPreferences pref = context.getSharedPreferences("Utility", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(key, sel);
        ed.commit();
    }

    /**
     * 環境設定取得
     */
    public static boolean getPref(Context context,String key,boolean sel) {

        SharedPreferences pref = context.getSharedPreferences("Utility", Context.MODE_PRIVATE);
        // Returns sel when key has never been written.
        return pref.getBoolean(key, sel);
    }

    /**
     * 自動スタート設定
     */
    public static void setAutoStart(Context context,boolean sel) {
        setPref(context,sel,AUTO_START);
    }

    /**
     * 自動スタート判定取得
     */
    public static boolean getAutoStart(Context context) {

        // Defaults to true, so the boot-time start works before the menu is ever used.
        return getPref(context,AUTO_START,true);
    }

    /**
     * 半鐘有効設定
     */
    public static void setHalf(Context context,boolean sel) {
        setPref(context,sel,HALF);
    }

    /**
     * 半鐘有効判定取得
     */
    public static boolean getHalf(Context context) {

        return getPref(context,HALF,false);
    }

    /**
     * 分鐘有効設定
     */
    public static void setMinute(Context context,boolean sel) {
        setPref(context,sel,MINUTE);
    }

    /**
     * 分鐘有効判定取得
     */
    public static boolean getMinute(Context context) {

        return getPref(context,MINUTE,false);
    }

    /**
     * 通知設定
     */
    public static void setNotification(Context context,boolean sel) {
        setPref(context,sel,NOTIFICATION);
    }

    /**
     * 通知判定取得
     */
    public static boolean getNotification(Context context) {

        return getPref(context,NOTIFICATION,true);
    }
}

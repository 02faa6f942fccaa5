// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the SDK is not served, and its
// service is a server that sends to devices). Only the members the app calls: the broadcast
// actions and extras a delivered message carries, the device's registration id and the alias.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /**
     * The device's registration id: made once and kept, so it never answers empty.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null || id.isEmpty()) {
            // Made locally at first call; the SDK's id comes from its server and is empty before
            // registration.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    /**
     * Sets the alias the push service addresses this device by; it answers success (0).
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString("alias", alias).commit();
        if (callback != null) {
            // Answers 0 at once, on the caller's thread; the SDK answers later.
            callback.gotResult(0, alias, null);
        }
    }
}

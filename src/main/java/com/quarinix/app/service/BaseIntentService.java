/*
 * Base for the push-handling IntentServices: names the worker thread after this class and builds
 * the single notification tap intent that opens Ac_ProcessNotification.
 */
package com.quarinix.app.service;

import android.app.IntentService;
import android.content.Intent;

import com.quarinix.app.activity.Ac_ProcessNotification;

abstract class BaseIntentService extends IntentService {
    private static final String TAG = BaseIntentService.class.getSimpleName();

    public BaseIntentService() {
        super(TAG);
    }

    /**
     * Subclasses pass type 1, 2, 3 or 4; Info carries the raw push JSON.
     */
    protected Intent[] buildIntents(int type, String message) {
        Intent intent = new Intent(this, Ac_ProcessNotification.class);
        intent.putExtra("Type", type);
        intent.putExtra("Info", message);
        return new Intent[]{intent};
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            stopSelf();
            return;
        }
    }
}

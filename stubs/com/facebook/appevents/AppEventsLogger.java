/*
 * Stand-in for the Facebook SDK's app-event logger, which the registries here do not serve: it
 * writes each event to the log instead of sending it.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        // Only logs, whereas the Facebook SDK queues events and uploads them.
        Log.d("AppEventsLogger", eventName + " " + valueToSum + " " + parameters);
    }
}

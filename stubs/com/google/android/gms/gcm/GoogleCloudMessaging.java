// Stand-in for GoogleCloudMessaging of Google Play services' GCM library (not served). The push
// service is not rebuilt: registering returns a registration id made from the sender ids and the
// app's package, the same each time, so the app can store it and send it on to its server.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Returns a new object on each call, whereas GCM's getInstance returns one shared instance.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String key = packageName + ":" + Arrays.toString(senderIds);
        return UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
    }
}

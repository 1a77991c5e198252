package com.garratro.lightnotification;

import android.app.Notification;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NotificationTracker {

    private final static String PACKAGE = "package";
    private final static String CATEGORY = "category";
    private final static String COLOR = "color";

    private final static String TMP_LINK = "http://tracker.example/LightNotification/trackNotifications.php";

    /**
     * notIn must be non-null. A null package or category becomes an empty string so each form part
     * is always sent. The color is sent as its decimal int value.
     */
    public static void trackAppNotification(String pck, Notification notIn) throws IOException {
        String pckDev = pck;
        if(pckDev == null)
            pckDev = "";

        String cat = notIn.category;
        if(cat == null)
            cat = "";

        OkHttpClient client = new OkHttpClient();

        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(PACKAGE, pckDev)
                .addFormDataPart(CATEGORY, cat)
                .addFormDataPart(COLOR, String.valueOf(notIn.color))
                .build();

        Request request = new Request.Builder()
                .url(System.getProperty("tracker.url", TMP_LINK))
                .post(formBody)
                .build();

        // This is a synchronous call that throws IOException on network failure, so it must not
        // run on the main thread.
        Response response = client.newCall(request).execute();

        System.out.println("Response: " + response);
        response.close();
    }
}

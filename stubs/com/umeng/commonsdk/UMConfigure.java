// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng analytics' common SDK). The served AAR
// (com.umeng.umsdk:common 9.8.9) is obfuscated into class files whose stack maps the JVM refuses
// (VerifyError under Robolectric), so the app's calls land here: it keeps what it is given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean logEnabled;
    private static String appKey;
    private static String channel;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isInit() {
        return appKey != null;
    }
}

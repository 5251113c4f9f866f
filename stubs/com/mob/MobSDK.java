// Stand-in for com.mob.MobSDK (MobTech SDK, not served): keeps the application context for the
// SMS code stand-in (cn.smssdk.SMSSDK).
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

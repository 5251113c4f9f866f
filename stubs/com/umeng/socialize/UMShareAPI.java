// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share/login SDK, not served): a sign-in
// service in plain form. WeChat sign-in answers with the account named by the system property
// "wechat.account" (an openid), its other fields derived from that openid; with no account set
// the sign-in is cancelled, as when the user backs out. Nothing is sent anywhere.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        String openid = System.getProperty("wechat.account");
        if (platform != SHARE_MEDIA.WEIXIN || openid == null || openid.isEmpty()) {
            listener.onCancel(platform, 0);
            return;
        }
        listener.onComplete(platform, 0, weixinProfile(openid));
    }

    /** The profile map in the keys the SDK gives for WeChat, in both its spellings. */
    private static Map<String, String> weixinProfile(String openid) {
        Map<String, String> map = new HashMap<>();
        String unionid = "union-" + openid;
        String accessToken = "token-" + openid;
        String refreshToken = "refresh-" + openid;
        String expiresIn = "7200";
        String name = "wx_" + openid;
        map.put("openid", openid);
        map.put("unionid", unionid);
        map.put("uid", unionid);
        map.put("access_token", accessToken);
        map.put("accessToken", accessToken);
        map.put("refresh_token", refreshToken);
        map.put("refreshToken", refreshToken);
        map.put("expires_in", expiresIn);
        map.put("expiration", expiresIn);
        map.put("name", name);
        map.put("screen_name", name);
        map.put("iconurl", "");
        map.put("profile_image_url", "");
        map.put("gender", "");
        map.put("country", "");
        map.put("province", "");
        map.put("provinceName", "");
        map.put("city", "");
        map.put("cityName", "");
        map.put("language", "zh_CN");
        return map;
    }

    /** No sign-in or share is ever left waiting for another app here, so there is nothing to finish. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}

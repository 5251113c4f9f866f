// Stand-in for com.umeng.socialize.media.UMImage (Umeng share/login SDK, not served): an image to
// share, given as a drawable resource, a URL or file path, or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {

    private final int resId;
    private final String url;
    private final Bitmap bitmap;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
        this.bitmap = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.resId = 0;
        this.url = null;
        this.bitmap = bitmap;
    }

    public int getResId() {
        return resId;
    }

    public String toUrl() {
        return url;
    }

    public Bitmap asBitmap() {
        return bitmap;
    }
}

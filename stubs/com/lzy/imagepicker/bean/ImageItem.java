// Stand-in for com.lzy.imagepicker.bean.ImageItem (ImagePicker library): one picked image, as
// handed back in ImagePicker.EXTRA_RESULT_ITEMS.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;

    /** Two items are the same image when path and time added match. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) return false;
        ImageItem item = (ImageItem) o;
        return path != null && path.equals(item.path) && addTime == item.addTime;
    }

    @Override
    public int hashCode() {
        return (path == null ? 0 : path.hashCode()) * 31 + (int) (addTime ^ (addTime >>> 32));
    }
}

// Stand-in for the share/sign-in SDK, which no registry serves: the image a share carries,
// given as a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Only keeps its arguments, which nothing here reads; ShareAction sends text alone.
 */
public class UMImage {
    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}

// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core), which no registry serves. There is no
// share service here: an image given by its URL. The text share made here carries no image.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}

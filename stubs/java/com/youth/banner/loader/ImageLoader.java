// Stand-in for the library com.youth.banner (ImageLoader), written for this project from its
// callers.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts one banner image into a view. A subclass says how an image path (a URL, a resource id,
 * ...) is loaded.
 */
public abstract class ImageLoader {

    /**
     * Loads the image named by path into imageView.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /**
     * Makes the view one banner page shows. By default an ImageView that fills the page.
     */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}

// Stand-in for the library com.youth.banner (OnBannerListener), written for this project from its
// callers.
package com.youth.banner.listener;

/**
 * Told when the user taps the banner.
 */
public interface OnBannerListener {

    /**
     * @param position index, in the list given to Banner.setImages, of the image that was shown
     */
    void OnBannerClick(int position);
}

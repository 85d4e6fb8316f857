// Stand-in for Banner 1.4: listener told which page of the Banner was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}

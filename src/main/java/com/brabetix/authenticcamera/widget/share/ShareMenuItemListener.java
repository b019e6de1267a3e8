/*
 * Callback for ShareMenuBuilder: it receives the platform of the row that was tapped.
 */
package com.brabetix.authenticcamera.widget.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareMenuItemListener {
    void onShareItemClick(SHARE_MEDIA media);
}

// Stand-in for the Umeng share SDK (com.umeng.socialize): the platforms a share can be aimed at.
package com.umeng.socialize.bean;

/**
 * This stub holds five platforms, while Umeng's SHARE_MEDIA lists many more.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}

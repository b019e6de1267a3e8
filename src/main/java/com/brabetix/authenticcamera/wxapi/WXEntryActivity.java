/*
 * Adds nothing to the Umeng social library's WXCallbackActivity and inherits all of its behaviour
 * unchanged.
 */
package com.brabetix.authenticcamera.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}

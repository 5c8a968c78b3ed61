// Stand-in for the share/sign-in SDK, which no registry serves: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, QQ, QZONE, SMS
}

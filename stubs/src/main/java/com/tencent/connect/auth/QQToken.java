// Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken: the session token Tencent hands out.
package com.tencent.connect.auth;

public class QQToken {
}

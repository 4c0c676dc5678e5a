// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.api.share.e, the IWeiboHandler;
// e.a_2 is its Response handler, a(c) the share answer.
package com.sina.weibo.sdk.api.share;

public interface e {
    interface a_2 {
        void a(c response);
    }
}

// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.widget.LoginButton, the
// Weibo sign-in button: a(authInfo, listener) sets it up, a(OnClickListener) adds a click listener,
// a(int, int, Intent) takes the activity result. Plain stand-in labelled "微博登录": a click reports that sign-in did not happen.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.a.c;
import com.sina.weibo.sdk.exception.WeiboException;

public class LoginButton extends Button implements View.OnClickListener {
    private c authListener;
    private View.OnClickListener externalListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("微博登录");
        super.setOnClickListener(this);
    }

    public void a(com.sina.weibo.sdk.a.a_2 authInfo, c listener) {
        authListener = listener;
    }

    public void a(View.OnClickListener listener) {
        externalListener = listener;
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        if (externalListener != null) externalListener.onClick(v);
        if (authListener != null) authListener.a(new WeiboException("Weibo sign-in is not available"));
    }
}

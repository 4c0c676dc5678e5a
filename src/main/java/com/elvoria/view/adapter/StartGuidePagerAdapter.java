/*
 * Pager adapter for the start guide built by AppStartViewPager. It attaches the prebuilt page
 * views and, when the last page is instantiated, wires its register and login buttons. Either
 * button stores "isFirst" as true, which makes the splash skip the guide on later launches. It
 * then opens the chosen screen and finishes the hosting activity.
 */
package com.elvoria.view.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.LoginActivity;
import com.elvoria.view.activity.RegisterActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.List;

public final class StartGuidePagerAdapter extends PagerAdapter {
    private List<View> pages;
    private BaseActivity activity;

    public StartGuidePagerAdapter(List<View> data, BaseActivity activity) {
        this.pages = data;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager pager = (ViewPager) container;
        pager.addView(pages.get(position));
        // 如果是最后一个，要给注册和登录按钮加点击事件
        if (pages.size() - 1 == position) {
            Button registerButton = (Button) container.findViewById(R.id.btn_register);
            Button loginButton = (Button) container.findViewById(R.id.btn_login);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the flag is on disk before the activity
                    // finishes.
                    ApplicationBase.prefs.edit().putBoolean("isFirst", true).commit();
                    Intent intent = new Intent(activity, RegisterActivity.class);
                    intent.putExtra("isFrom", 0);
                    activity.openActivity(intent);
                    activity.finish();
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationBase.prefs.edit().putBoolean("isFirst", true).commit();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.openActivity(intent);
                    activity.finish();
                }
            });

        }
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching lets instantiateItem add the same view again when the page returns.
        container.removeView((View) object);
    }

}

/*
 * Opens app screens from any Context through static helpers. Each helper builds an explicit Intent
 * and calls startActivity on the given context. The profile helper compares the id with the
 * logged-in user's id to choose between the user's own info screen and another user's detail
 * screen.
 */
package com.elvoria.control.config;

import android.content.Context;
import android.content.Intent;

import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.more.view.VipActivity;
import com.elvoria.more.view.VipRightsSettingsActivity;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.ranking.views.activitys.PlayVideoActiviy;
import com.telrivio.ApplicationBase;

public final class ActivityNavigator {

    // 打开用户详细资料页面
    public static void openUserProfile(Context context,String uid, UserBaseInfo user) {
        // uid must be non-null because equals is called on it. When it matches the logged-in id,
        // only "userid" is sent and the UserBaseInfo argument is ignored.
        if (uid.equals(ApplicationBase.loginInfo.getUserid())) {
            context.startActivity(new Intent(context,MyInfoActivity.class).putExtra("userid", uid));
        } else {
            // Another user's screen gets both the id and the UserBaseInfo under "userInfo". For
            // this putExtra to compile, UserBaseInfo must be Serializable or Parcelable.
            context.startActivity(new Intent(context,UserInfoDetailActivity.class).putExtra("userid", uid)
                    .putExtra("userInfo", user));
        }

    }

    // VIP特权详细
    public static void openVipRights(Context context) {
        Intent intent = new Intent(context, VipRightsSettingsActivity.class);
        context.startActivity(intent);
    }

    public static void openVip(Context context) {
        Intent intent = new Intent(context,VipActivity.class);
        context.startActivity(intent);
    }

    // 打开视频
    public static void openVideo(Context context,String filepath,String msgId) {
        Intent intent = new Intent(context, PlayVideoActiviy.class);
        // Both extras are passed as given, so either may be null.
        intent.putExtra("msgId", msgId);
        intent.putExtra("file_path", filepath);
        context.startActivity(intent);
    }
    
    
}

// Stand-in for the UnionPay SDK's pay starter com.unionpay.a_2 (obfuscated name as the app calls it):
// a(activity, PayActivity.class, tn, mode) opens the pay screen, whose answer comes back in onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public final class a_2 {
    private a_2() {
    }

    public static void a(Activity activity, Class<?> payActivity, String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode), 10);
    }
}

// Stand-in for the UnionPay SDK's pay screen com.unionpay.uppay.PayActivity (billing).
// Plain stand-in: it finishes at once with pay_result "cancel" (unpaid). Only a test may switch it to
// answer "success" with setAnswerPaidForTest.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static volatile boolean answerPaid;

    /** For tests only: whether the pay screen answers success. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", answerPaid ? "success" : "cancel"));
        finish();
    }
}

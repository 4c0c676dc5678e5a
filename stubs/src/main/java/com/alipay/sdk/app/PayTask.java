// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing).
// Plain stand-in: pay() answers unpaid ("resultStatus={6001}", cancelled). Only a test may switch it to
// answer paid ("9000") with setAnswerPaidForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether pay() answers paid. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Pays orderInfo; the answer is Alipay's result string. */
    public String pay(String orderInfo) {
        return answerPaid ? "resultStatus={9000};memo={};result={}"
                : "resultStatus={6001};memo={Alipay is not available};result={}";
    }
}

/*
 * Decodes a Base64 payment parameter with Android's default flags and returns null instead of
 * throwing when the input is malformed.
 */
package com.elvoria.more.pay.util;

import android.util.Base64;

/**
 * 服务器下发的支付参数（alipay_sign / unionpay_tn）为 Base64 编码。
 */
public final class PayDecoder {

	private PayDecoder() {
	}

	/** 解码失败时返回 null。 */
	public static byte[] decode(String data) {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}

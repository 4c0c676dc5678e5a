/*
 * Splits the raw result on semicolons and keeps the text between "resultStatus={" and the closing
 * brace, so "resultStatus={9000};memo={}" yields "9000". resultStatus stays null for null input or
 * when no part matches, and a later matching part overwrites an earlier one.
 */
package com.elvoria.more.pay.util;

/**
 * 支付宝结果串 "resultStatus={9000};memo={...};result={...}" 中的状态码。
 */
public class PayResult {

	public String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		String[] parts = rawResult.split(";");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}
}

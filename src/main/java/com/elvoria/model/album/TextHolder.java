package com.elvoria.model.album;

/**
 * Process-wide mutable texts, empty until assigned.
 */
public final class TextHolder {
	public static String firstText = "";
	public static String secondText = "";
	public static String thirdText = "";
}

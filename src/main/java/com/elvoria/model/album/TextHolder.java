package com.elvoria.model.album;

/**
 * Process-wide mutable texts, empty until assigned: the nickname, gender and avatar URL a
 * third-party login returned, read back by the profile form.
 */
public final class TextHolder {
	public static String nickname = "";
	public static String gender = "";
	public static String avatarUrl = "";
}

/*
 * Mutable public-field record of title, text, flags, timestamp and count, with no logic.
 */
package com.elvoria.control.toast;

public final class ToastRecord {
	public String title;
	public String text;
	public boolean enabled;
	public long timestamp;
	public int count;
	public boolean visible;
}

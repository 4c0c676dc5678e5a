/*
 * Counts notifications per sender in one static map that every instance shares, so counts outlive
 * any single instance but last only for the life of the process; each access to the map locks the
 * map itself.
 */
package com.elvoria.more.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 通知栏未读消息计数：发送者 id -> 条数，进程内有效。
 */
public class NewMessageCounter {

	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	public void clearNewMessages() {
		synchronized (counts) {
			counts.clear();
		}
	}

	/** 给 fromUid 加一条，返回当前全部计数的副本。 */
	public Map<String, Integer> countNewMessage(String fromUid) {
		synchronized (counts) {
			Integer n = counts.get(fromUid);
			counts.put(fromUid, n == null ? 1 : n + 1);
			// Returning a copy lets callers read it or pass it to total without holding the lock
			// or seeing later increments.
			return new HashMap<String, Integer>(counts);
		}
	}

	/**
	 * Adds up every count in the map; for example {a:2, b:3} gives 5, and an empty map gives 0.
	 */
	public static int total(Map<String, Integer> newMessages) {
		int sum = 0;
		Iterator<Integer> it = newMessages.values().iterator();
		while (it.hasNext()) {
			sum += it.next();
		}
		return sum;
	}
}

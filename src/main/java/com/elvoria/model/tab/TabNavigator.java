/*
 * Remembers the chosen main tab in a static field and sends the matching broadcast when
 * showSelectedTab is called. The choice persists until another select call changes it.
 */
package com.elvoria.model.tab;

import com.elvoria.model.broadcast.AppBroadcasts;

/**
 * 主界面的标签切换: 先选定标签, 再由 showSelectedTab 发出对应的 show.main.tabN 广播.
 */
public class TabNavigator {

	private static int selectedTab = 1;

	public static void selectNearby() {
		selectedTab = 1;
	}

	public static void selectBlog() {
		selectedTab = 2;
	}

	public static void selectRank() {
		selectedTab = 3;
	}

	public static void selectMessage() {
		selectedTab = 4;
	}

	public static void selectMine() {
		selectedTab = 5;
	}

	public static void showSelectedTab() {
		switch (selectedTab) {
		case 2:
			AppBroadcasts.sendMainTab2();
			break;
		case 3:
			AppBroadcasts.sendMainTab3();
			break;
		case 4:
			AppBroadcasts.sendMainTab4();
			break;
		case 5:
			AppBroadcasts.sendMainTab5();
			break;
		// Any value other than 2 to 5, including the starting 1, sends the first tab.
		default:
			AppBroadcasts.sendMainTab1();
			break;
		}
	}
}

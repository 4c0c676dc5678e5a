/*
 * Nine constants, five chat menu layouts then four face sets; declaration order fixes each
 * ordinal.
 */
package com.elvoria.control.viewflow;

/**
 * ViewFlowPanel 的页面类型: 聊天菜单与各组表情.
 */
public enum MyViewFlowsType {
	ChatMenu_Full, ChatMenu_Base, ChatMenu_CutGift, ChatMenu_CutVideo_Voice, ChatMenu_CutVideoOnly,
	DefaultFace, BigFace1, BigFace2, DefaultGifFace
}

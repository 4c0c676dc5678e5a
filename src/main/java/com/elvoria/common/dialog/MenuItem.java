package com.elvoria.common.dialog;

import android.graphics.drawable.Drawable;

/**
 * 菜单项目
 * 
 */
public final class MenuItem {
	
     /** 菜单名称 */
     public int menuId=0;
     /** 文本内容 */
     public String text="";
     /** 二级文本内容 */
     public String subText="";
     /** 图标资源ID */
     public int iconResId=0;
     /** 徽标 */
     public int badgeCount=0;
     /** 菜单图标 */
     public Drawable icon=null;
     /** 是否可选 */
     public boolean checkable=false;
     /** 是否可见 */
     public boolean visible=true;
     /** 是否可用 */
     public boolean enabled=true;
     /** 标记类型 */
     public CustomzieHelp.AppNewTipType newTipType=CustomzieHelp.AppNewTipType.NONE;
     /** 自定义标签 */
     public Object tagA=null;
     /** 自定义标签 */
     public Object tagB=null;
     /** 自定义标签 */
     public Object tagC=null;
	
	/** 是否显示菜单上部的横线 */
	public boolean showTopLine=false;
	
	/** 时间戳 */
	public long timestamp =0L;
	
	/**
     * 菜单选项构造函数 
     * @param menuId  菜单名称
     * @param oneText 文本内容
     * @param showTopLine 是否显示分割线
     */
    private MenuItem(int menuId, String oneText, Boolean showTopLine) {
         this.menuId = menuId;
         this.text = oneText;
         // This overrides the field default, so items built here have a null subText rather than
         // an empty one.
         this.subText = null;
         this.icon=null;
         this.showTopLine=showTopLine;
    }
	
     /** 菜单选项构造函数
      * @param menuId  菜单名称
      * @param oneText 文本内容
      */
     public MenuItem(int menuId, String oneText) {
          // Public items start without the top line; set showTopLine afterwards to show it.
          this(menuId, oneText,false);
     }

}

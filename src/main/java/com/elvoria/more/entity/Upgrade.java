/*
 * Holds upgrade info only in static fields, which are shared across the whole process. Java
 * serialization skips statics, so a serialized instance carries none of this data.
 */
package com.elvoria.more.entity;

import java.io.Serializable;

public class Upgrade implements Serializable{     
    	public static int update = 0;
    	
	private static final long serialVersionUID = 1L;
	public static String downurl = "";
    	public static String title;
    	public static String version="";
    	public static String update_desc;
}

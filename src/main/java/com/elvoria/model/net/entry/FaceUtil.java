/*
 * Defines the face types with their integer codes, plus four string-to-integer maps that keep
 * insertion order and are visible within the package.
 */
package com.elvoria.model.net.entry;

import java.util.LinkedHashMap;

public final class FaceUtil {	
	public static enum FaceType{
		NONE(-1),
		DefaultFace(0),
		BigFace_1(1),
		BigFace_2(2),
		DefaultGifFace(3);
		
		private int code = -1;
		FaceType(int code){
			this.code = code;
		}
		public final int getCode(){
			return this.code;
		}
		
		/**
		 * Scans every type for a matching code, so 3 gives DefaultGifFace and any unknown code,
		 * such as 7, gives NONE.
		 */
		public static FaceType valueOfDefault(int type){
			FaceType[] types = FaceType.values();
			for(FaceType m:types){
				if(m.getCode() == type){
					return m;
				}
			}
			return FaceType.NONE;
		}
	}

	static LinkedHashMap<String, Integer> defaultFaceMap = new LinkedHashMap<String, Integer>(82);
	static LinkedHashMap<String, Integer> bigFaceMap = new LinkedHashMap<String, Integer>(82);
	static LinkedHashMap<String, Integer> gifFaceMap = new LinkedHashMap<String, Integer>(60);
	static LinkedHashMap<String, Integer> bigGifFaceMap = new LinkedHashMap<String, Integer>(60);
}

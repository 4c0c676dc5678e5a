/*
 * Static wrappers around Android SharedPreferences, reached through ApplicationBase.instance,
 * which must be set before any call. The typed int, boolean, string and long values share the
 * "user_sjb" file. The remaining pairs each use their own file, keyed by a user id or by uid and
 * token joined. Setters commit synchronously, and those that return a value return commit's
 * result. Getters return a fallback when the key is absent.
 */
package com.elvoria.control.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telrivio.ApplicationBase;

public final class SharedPrefs {
	   public static boolean setInt(String key,int data){
			// Preferences are looked up on every call; Android returns the same instance for the
			// same name. If the lookup yielded null, the setter would report true without writing
			// anything.
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
			boolean result = true;
			if(m_sharedata!=null){
				Editor e = m_sharedata.edit();
				e.putInt(key, data);
				// commit writes to disk on the calling thread and returns false if the write
				// fails.
				result  = e.commit();
			}
			return result;
		}
		
		public static int getInt(String key,int defalutValue){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
			int data = defalutValue;
			if(m_sharedata!=null){
				// Reading a key that was stored with a different type throws ClassCastException.
				data = m_sharedata.getInt(key, data);
			}
			return data;
		}
		
		public static boolean setBoolean(String key,boolean status){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
			boolean result = true;
			if(m_sharedata!=null){
				Editor e = m_sharedata.edit();
				e.putBoolean(key, status);
				result  = e.commit();
			}
			return result;
		}
		
		public static boolean getBoolean(String key,boolean defalutValue){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
			boolean result = defalutValue;
			if(m_sharedata!=null){
				result = m_sharedata.getBoolean(key, defalutValue);
			}
			return result;
		}
		
		public static String getString(String key,String defalutValue){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
			String data = defalutValue;
			if(m_sharedata!=null){
				data = m_sharedata.getString(key, data);
			}
			
			return data;
		}
		
		public static boolean setString(String key,String status){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
			boolean result = true;
			if(m_sharedata!=null){
				Editor e = m_sharedata.edit();
				e.putString(key, status);
				result  = e.commit();
			}
			return result;
		}
		public static boolean setLong(String key,long data){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
			boolean result = true;
			if(m_sharedata!=null){
				Editor e = m_sharedata.edit();
				e.putLong(key, data);
				result  = e.commit();
			}
			return result;
		}
		
		/**
		 * No default can be passed, so an absent key reads as 0.
		 */
		public static long getLong(String key){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
			long result = 0;
			if(m_sharedata!=null){
				result = m_sharedata.getLong(key, 0);
			}
			return result;
		}
		
		public static void setDynamicListId(String key,String uid){
			// Uses the separate "dynamic_list_id" file and ignores commit's result.
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("dynamic_list_id", Context.MODE_PRIVATE);
			if(m_sharedata!=null){
				Editor e = m_sharedata.edit();
				e.putString(key, uid);
				e.commit();
			}			
		}
		
		public static String getDynamicListId(String Uid){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("dynamic_list_id", Context.MODE_PRIVATE);
			String result = "";
			if(m_sharedata!=null){
				// Returns "" when the key has never been stored.
				result = m_sharedata.getString(Uid,"");
			}
			return result;
		}
		
		public static void setDynamicAudioPath(String Uid, String path){
			// Uses the "dynamic_audiopath" file, keyed by user id.
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("dynamic_audiopath", Context.MODE_PRIVATE);
			if(m_sharedata!=null){
				Editor e = m_sharedata.edit();
				e.putString(Uid, path);
				e.commit();
			}			
		}
		
		public static String getDynamicAudioPath(String Uid){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("dynamic_audiopath", Context.MODE_PRIVATE);
			String result = "";
			if(m_sharedata!=null){
				result = m_sharedata.getString(Uid,"");
			}
			return result;
		}
		
		public static String getDynamicBackData(String Uid){
			// Reads the "dynamic_back_data" file and returns "" when the id is absent.
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("dynamic_back_data", Context.MODE_PRIVATE);
			String result = "";
			if(m_sharedata!=null){
				result = m_sharedata.getString(Uid,"");
			}
			return result;
		}
		
		public static void setPraiseAndFans(String uid, String token, String path){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("dynamic_priase_and_fans", Context.MODE_PRIVATE);
			if(m_sharedata!=null){
				Editor e = m_sharedata.edit();
				// The key is uid and token concatenated with no separator, so ("ab","c") and
				// ("a","bc") share one entry.
				e.putString(uid+token, path);
				e.commit();
			}			
		}
		public static String getPraiseAndFans(String uid, String token){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("dynamic_priase_and_fans", Context.MODE_PRIVATE);
			String result = "";
			if(m_sharedata!=null){
				result = m_sharedata.getString(uid+token,"");
			}
			return result;
		}
		
		public static void setPhotoPraiseTimes(String uid, String path){
			// Uses the "photo_priase_times" file; the value is stored as a string keyed by uid.
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("photo_priase_times", Context.MODE_PRIVATE);
			if(m_sharedata!=null){
				Editor e = m_sharedata.edit();
				e.putString(uid, path);
				e.commit();
			}			
		}
		
		public static String getPhotoPraiseTimes(String uid){
			SharedPreferences m_sharedata = ApplicationBase.instance.getSharedPreferences("photo_priase_times", Context.MODE_PRIVATE);
			String result = "";
			if(m_sharedata!=null){
				result = m_sharedata.getString(uid, "");
			}
			return result;
		}
	
}

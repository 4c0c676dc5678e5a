/*
 * Wraps the BBXXPP cipher calls and builds MD5-based signatures for HTTP parameters. init
 * assembles a default server key from the sixteen one-letter fields, and the one-argument encrypt
 * and decrypt overloads use it; the two-argument overloads take the caller's key instead.
 * getServerKey can replace the cached key with one derived from the stored username and password,
 * and simpleCrpty offers a single-byte XOR transform.
 */
package com.dorrerel.http;

import com.elvoria.control.tools.AppLogs;
import com.dorrerel.contants.Constants;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sjb.tcp.BBXXPP;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyCrpty {

	static String m_serverKey1 = "23234234";
	static String m_serverKey2 = "346456567657";
	static String m_serverKey3 = "223423423334";
	static String m_serverKey4 = "346456567657";
	static String m_serverKey5 = "346456567657";
	static String m_serverKey = "";

	static String key1 = "P";
	static String key2 = "L";
	static String key3 = "A";
	static String key4 = "C";
	static String key5 = "E";
	static String key6 = "H";
	static String key7 = "O";
	static String key8 = "L";
	static String key9 = "D";
	static String key10 = "E";
	static String key11 = "R";
	static String key12 = "_";
	static String key13 = "K";
	static String key14 = "E";
	static String key15 = "Y";
	static String key16 = "_";
	
	/**
	 * Must run before the one-argument encrypt and decrypt overloads, because m_serverKey starts
	 * empty; DorrerelInterface.init calls it first.
	 */
	public static void init() {
		m_serverKey = new StringBuilder(key1).append(key2).append(key3)
				.append(key4).append(key5).append(key6).append(key7)
				.append(key8).append(key9).append(key10).append(key11)
				.append(key12).append(key13).append(key14).append(key15)
				.append(key16).toString();

	}
	
	/**
	 * With isDefault false, this replaces the cached key with the MD5 of the stored username
	 * followed by the password, so later default calls also get that derived key; with true it
	 * just returns whatever is cached.
	 */
	static String getServerKey(boolean isDefault) {
		if (!isDefault) {
			String tempKey = SharePreferenceHelp.getInstance(Constants.getApplication()).getStringValue("username")
					+ SharePreferenceHelp.getInstance(Constants.getApplication()).getStringValue("password");
			m_serverKey = MyCrpty.MD5(tempKey);
		}
		return m_serverKey;
	}
	
	/**
	 * After this the cached key stays null until init or getServerKey(false) runs again, and the
	 * default overloads then pass null to BBXXPP.
	 */
	public static void resetSeverCrpty(){
		m_serverKey = null;
	}

	public static String serverCrptyDecryp(String msg) {
		return BBXXPP.getInstance().CustAmuOExt(getServerKey(true), msg);
	}
	
	public static String serverCrptyDecryp(String msg, String CustKey) {
		return BBXXPP.getInstance().CustAmuOExt(CustKey, msg);
	}
	
	/**
	 * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or an empty string if MD5 or
	 * UTF-8 is unavailable.
	 */
	public static String MD5(String data) {
		MessageDigest messageDigest = null;
		String s = "";
		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(data.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			return s;
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// The 0xFF mask turns negative bytes into 0-255 (-1 becomes "ff"), and single digits
			// get a leading zero so every byte gives two characters: 0x0A gives "a", which is
			// written as "0a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		s = md5StrBuff.toString().toLowerCase();

		return s;
	}

	public static String serverCrptyEncrypt(String msg, String CustKey) {
		return BBXXPP.getInstance().CustAmuIExt(CustKey, msg);
	}
	

	public static String serverCrptyEncrypt(String msg) {
		return BBXXPP.getInstance().CustAmuIExt(getServerKey(true), msg);
	}

	public static String crptyHttpResonseParmesItem(String msg) {
		String parameter1 = SharePreferenceHelp.getInstance(Constants.getApplication()).getStringValue("username")
							+ SharePreferenceHelp.getInstance(Constants.getApplication()).getStringValue("password");//用户账号+用户密码
		String parameter2 = msg;
		// The signature is the MD5 of the hex MD5 of username+password with msg appended to it.
		return MD5(MD5(parameter1) + parameter2);
	}
	
	public static String crptyHttpResonseParmesItem(String parmase1, String parmase2) {
		return MD5(MD5(parmase1) + parmase2);
	}
	
	public static String simpleCrpty(String str){
		return simpleCrpty(str, (byte) 0x56);
	}
	
	/**
	 * XORs each UTF-8 byte with the key and decodes the result as UTF-8; it returns null if an
	 * exception is caught. ASCII input round-trips when applied twice, e.g. 'A' 0x41 ^ 0x56 = 0x17
	 * and back to 0x41, because bytes below 0x80 stay below 0x80.
	 */
	public static String simpleCrpty(String str, byte simpleKey){
		String reCryptyStr = null;
		try {
			byte[] byteIMEI = str.getBytes("UTF-8");
			int intIMEI = byteIMEI.length;
			for (int i = 0; i < intIMEI; i++) {
				byteIMEI[i] ^= simpleKey;
			}
			reCryptyStr = new String(byteIMEI, "UTF-8");
		} catch (Exception e) {
			AppLogs.logError(e);
		}
		
		return reCryptyStr;
	}
}

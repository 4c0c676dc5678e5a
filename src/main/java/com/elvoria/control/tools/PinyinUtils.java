/*
 * Converts Chinese text to toneless lower-case pinyin with pinyin4j, using one shared output
 * format set up once in the static block. Only the first letter of the result is exposed.
 */
package com.elvoria.control.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtils {
	
	public static HanyuPinyinOutputFormat format;

	static {
		if (format == null) {
			format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
		}
	}

	/**
	 * 获取拼音首字母 输入参数：汉字 输出参数：拼音首字母
	 */
	public static String getFirstLetter(String src) {
		// Example: " 北京" is trimmed to "北京", converted to "beijing", and "b" is returned.
		return "" + toPinyin(src).charAt(0);
	}

	/**
	 * 将字符串转移为汉语拼音 输入参数：汉字，仅支持汉字 输出参数：全拼，英文字母的不转为拼音，仍按原样输出
	 */
	private static String toPinyin(String chinese) {
		if (chinese == null || "".equals(chinese.trim())) {
			return chinese;
		}
		chinese = chinese.trim();
		char[] chars = chinese.toCharArray();
		int size = chars.length;
		StringBuilder pinyin = new StringBuilder();
		try {
			for (int i = 0; i < size; i++) {
				boolean isOk = false;
				// Only characters in U+4E00 to U+9FA5 are looked up; letters, digits and all other
				// characters are copied unchanged.
				if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
					if (null != temp && temp.length > 0) {
						// For a character with several readings, only the first reading returned
						// is used.
						pinyin.append(temp[0]);
						isOk = true;
					}
					if (!isOk) {
						pinyin.append(Character.toString(chars[i]));
					}

				} else {
					pinyin.append(Character.toString(chars[i]));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return pinyin.toString();
	}
}

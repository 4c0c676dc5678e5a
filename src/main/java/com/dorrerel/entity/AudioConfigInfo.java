/*
 * Read-only carrier for twenty server-supplied values: nothing in the class assigns the private
 * fields, so each reads as 0 or 0.0f unless set through reflection.
 */
package com.dorrerel.entity;

/**
 * 服务器下发的音频适配参数, 字段 P1..P20 依次对应 AudioConfig 的各项.
 */
public class AudioConfigInfo {

	private int P1;
	private int P2;
	private int P3;
	private int P4;
	private int P5;
	private int P6;
	private int P7;
	private int P8;
	/**
	 * The floats P9, P10, P17 and P18 line up with the four extra-amplification float fields of
	 * AudioConfig; every other field is an int.
	 */
	private float P9;
	private float P10;
	private int P11;
	private int P12;
	private int P13;
	private int P14;
	private int P15;
	private int P16;
	private float P17;
	private float P18;
	private int P19;
	private int P20;

	public int getP1() {
		return P1;
	}

	public int getP2() {
		return P2;
	}

	public int getP3() {
		return P3;
	}

	public int getP4() {
		return P4;
	}

	public int getP5() {
		return P5;
	}

	public int getP6() {
		return P6;
	}

	public int getP7() {
		return P7;
	}

	public int getP8() {
		return P8;
	}

	public float getP9() {
		return P9;
	}

	public float getP10() {
		return P10;
	}

	public int getP11() {
		return P11;
	}

	public int getP12() {
		return P12;
	}

	public int getP13() {
		return P13;
	}

	public int getP14() {
		return P14;
	}

	public int getP15() {
		return P15;
	}

	public int getP16() {
		return P16;
	}

	public float getP17() {
		return P17;
	}

	public float getP18() {
		return P18;
	}

	public int getP19() {
		return P19;
	}

	public int getP20() {
		return P20;
	}
}

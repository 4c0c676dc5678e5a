// Stand-in for the native cipher com.calmevik.sjb.tcp.BBXXPP: a reversible keyed cipher of its own
// (UTF-8 bytes XOR the key bytes, written as lower-case hex). CustAmuIExt encrypts, CustAmuOExt decrypts.
package com.calmevik.sjb.tcp;

import java.io.UnsupportedEncodingException;

public final class BBXXPP {
    private static final BBXXPP INSTANCE = new BBXXPP();

    private BBXXPP() {
    }

    public static BBXXPP getInstance() {
        return INSTANCE;
    }

    /** Encrypts msg with key; null msg gives null. */
    public String CustAmuIExt(String key, String msg) {
        if (msg == null) return null;
        byte[] b = xor(utf8(msg), key);
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte v : b) {
            sb.append(Character.forDigit((v >> 4) & 0xF, 16)).append(Character.forDigit(v & 0xF, 16));
        }
        return sb.toString();
    }

    /** Decrypts what CustAmuIExt made with the same key; text that is not such hex gives null. */
    public String CustAmuOExt(String key, String msg) {
        if (msg == null || msg.length() % 2 != 0) return null;
        byte[] b = new byte[msg.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(msg.charAt(2 * i), 16), lo = Character.digit(msg.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            b[i] = (byte) ((hi << 4) | lo);
        }
        try {
            return new String(xor(b, key), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = utf8(key == null ? "" : key);
        if (k.length == 0) return data;
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ k[i % k.length] ^ (i * 31));
        return out;
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

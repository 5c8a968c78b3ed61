/*
 * Converts bytes or strings to lowercase hexadecimal text and back with Commons Codec Hex. Strings
 * are encoded with the platform charset, and invalid hex throws DecoderException.
 */
package com.syberen.werow.tools;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * 函数类说明 :十六进制编解码工具类
 */
public class Encodes {
	public static String encodeHex(byte[] input) {
		return new String(Hex.encodeHex(input));
	}

	public static String encodeHex(String input) {
		return new String(Hex.encodeHex(input.getBytes()));
	}

	public static byte[] decodeHex(String input) throws DecoderException {
		return Hex.decodeHex(input.toCharArray());
	}
}

/*
 * Parameter spec holding a size and an optional salt; the int constructor leaves salt null, while
 * the byte-array constructor keeps the caller's array and sets size to its length.
 */
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class RSAPSSParameterSpec implements AlgorithmParameterSpec {
	int size;

	byte[] salt;

	public RSAPSSParameterSpec(int len) {
		size = len;
	}

	public RSAPSSParameterSpec(byte[] salt) {
		this.size = 20;
		this.salt = salt;
		this.size = salt.length;
	}

	public byte[] getSalt() {
		return salt;
	}

	public int getSize() {
		return size;

	}
}

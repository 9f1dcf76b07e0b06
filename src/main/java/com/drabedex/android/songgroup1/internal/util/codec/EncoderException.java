/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.drabedex.android.songgroup1.internal.util.codec;

public class EncoderException extends Exception {
	private static final long serialVersionUID = 639276068312354225L;

	public EncoderException(String message) {
		super(message);
	}

}

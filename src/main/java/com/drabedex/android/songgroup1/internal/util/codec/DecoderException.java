/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.drabedex.android.songgroup1.internal.util.codec;

public class DecoderException extends Exception {
	private static final long serialVersionUID = -8524444543640582985L;

	public DecoderException(String message) {
		super(message);
	}

}

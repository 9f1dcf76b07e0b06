/*
 * Serializable type with no fields or methods, so it carries no data of its own.
 */
package com.drabedex.android.songgroup1.domain;

import java.io.Serializable;

public class CodeEntity implements Serializable {
}

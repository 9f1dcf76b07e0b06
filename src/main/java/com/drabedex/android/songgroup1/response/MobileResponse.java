/*
 * Declares no members, so it carries only what ObjectResponse holds.
 */
package com.drabedex.android.songgroup1.response;

import com.drabedex.android.songgroup1.client.ObjectResponse;

public class MobileResponse extends ObjectResponse {
}

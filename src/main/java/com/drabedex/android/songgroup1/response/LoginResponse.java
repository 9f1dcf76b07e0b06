/*
 * Response type whose data field holds a UserResponse wrapping the user; null until set.
 */
package com.drabedex.android.songgroup1.response;

import com.drabedex.android.songgroup1.client.ObjectResponse;

public class LoginResponse extends ObjectResponse {
    UserResponse data;
    public UserResponse getData() {
        return data;
    }

    public void setData(UserResponse data) {
        this.data = data;
    }
}

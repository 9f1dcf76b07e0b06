/*
 * Serializable holder of one UserEntity. Unlike the other response types it does not extend
 * ObjectResponse; it is the data type of the login, register and update-user responses.
 */
package com.drabedex.android.songgroup1.response;

import com.drabedex.android.songgroup1.domain.UserEntity;

import java.io.Serializable;

public class UserResponse implements Serializable {
    UserEntity user;

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }
}

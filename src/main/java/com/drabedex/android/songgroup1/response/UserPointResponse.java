/*
 * Response type whose data field is a nested UserPoint that pairs a list of Points with a
 * UserEntity. Every field has a plain getter and setter and stays null until set.
 */
package com.drabedex.android.songgroup1.response;

import com.drabedex.android.songgroup1.client.ObjectResponse;
import com.drabedex.android.songgroup1.domain.Points;
import com.drabedex.android.songgroup1.domain.UserEntity;

import java.io.Serializable;
import java.util.List;

public class UserPointResponse extends ObjectResponse {
    UserPoint data;

    public UserPoint getData() {
        return data;
    }

    public void setData(UserPoint data) {
        this.data = data;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing UserPointResponse. The
     * points list is stored as given, not copied, by its setter.
     */
    public class UserPoint implements Serializable {
        List<Points> points;
        UserEntity user;

        public List<Points> getPoints() {
            return points;
        }

        public UserEntity getUser() {
            return user;
        }

        public void setPoints(List<Points> points) {
            this.points = points;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }
    }
}

/*
 * Response type whose data field is a nested Core holding a single point value, with plain
 * accessors.
 */
package com.drabedex.android.songgroup1.response;

import com.drabedex.android.songgroup1.client.ObjectResponse;

import java.io.Serializable;

public class UpdateUserPointResponse extends ObjectResponse {
    Core data;

    public Core getData() {
        return data;
    }

    public void setData(Core data) {
        this.data = data;
    }

    /**
     * The point is kept as a String, not a number. Core is an inner, non-static class, so each
     * instance is tied to an enclosing UpdateUserPointResponse.
     */
    public class Core implements Serializable {
        String point;

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }
    }
}

/*
 * Response type adding one CodeEntity data field to ObjectResponse, with a getter and setter; null
 * until set.
 */
package com.drabedex.android.songgroup1.response;

import com.drabedex.android.songgroup1.client.ObjectResponse;
import com.drabedex.android.songgroup1.domain.CodeEntity;

public class CodeResponse extends ObjectResponse {
    CodeEntity data;
    public CodeEntity getData() {
        return data;
    }

    public void setData(CodeEntity data) {
        this.data = data;
    }
}

/*
 * Empty `Parcelable`: writing to a parcel stores nothing, and reading creates a fresh instance, so
 * it can travel in a `Bundle` or `Intent`.
 */
package com.youzan.mobile.zanuploader.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Details of the HTTP exchange behind an upload response. It carries no fields yet.
 */
public class ResponseInfo implements Parcelable {

    public ResponseInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ResponseInfo> CREATOR = new Creator<ResponseInfo>() {
        @Override
        public ResponseInfo createFromParcel(Parcel source) {
            // Nothing is read because `writeToParcel` writes nothing. Any field written there must
            // be read back here in the same order.
            return new ResponseInfo();
        }

        @Override
        public ResponseInfo[] newArray(int size) {
            return new ResponseInfo[size];
        }
    };
}

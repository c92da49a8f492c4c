/*
 * Whole-file upload result that adds the parsed data object to the base fields and can travel
 * through Android Parcels. Codes 0, 1 and 2 mark failure, success and a result taken from cache;
 * createCacheResponse builds the cache case around an already known QiniuResponse, with no network
 * reply involved. writeToParcel and the Parcel constructor must read and write the same fields in
 * the same order, or every later field is read from the wrong slot.
 */
package com.youzan.mobile.zanuploader.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.youzan.mobile.zanuploader.upload.ResponseInfo;
import com.youzan.mobile.zanuploader.upload.UploadFile;

public class QiNiuUploadResponse extends BaseUploadResponse  implements Parcelable{

    public static final int FAILED_CODE = 0;
    public static final int SUCCESS_CODE = 1;
    // 从缓存读取
    public static final int CACHE_CODE = 2;

    @SerializedName("data")
    public QiniuResponse response;


    /**
     * Wraps a stored QiniuResponse so it has the shape of a server reply: code CACHE_CODE, msg
     * "cache", error null. uploadFile, responseInfo and uploadId stay null.
     */
    public static QiNiuUploadResponse createCacheResponse(QiniuResponse imageResponse) {
        QiNiuUploadResponse cacheRsponse=new QiNiuUploadResponse();
        cacheRsponse.code=CACHE_CODE;
        cacheRsponse.responseMsg="cache";
        cacheRsponse.error=null;
        cacheRsponse.response=imageResponse;
        return cacheRsponse;
    }

    public QiNiuUploadResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel layout. The Parcel constructor reads code, error, msg,
        // uploadFile, responseInfo, response and uploadId in exactly this sequence, so adding or
        // moving a field means changing both places.
        dest.writeInt(this.code);
        dest.writeString(this.error);
        dest.writeString(this.responseMsg);
        dest.writeParcelable(this.uploadFile, flags);
        dest.writeParcelable(this.responseInfo, flags);
        dest.writeParcelable(this.response, flags);
        dest.writeString(this.uploadId);
    }

    protected QiNiuUploadResponse(Parcel in) {
        this.code = in.readInt();
        this.error = in.readString();
        this.responseMsg = in.readString();
        // Each nested Parcelable is read with its own class's loader, which is how the platform
        // locates that class's CREATOR.
        this.uploadFile = in.readParcelable(UploadFile.class.getClassLoader());
        this.responseInfo = in.readParcelable(ResponseInfo.class.getClassLoader());
        this.response = in.readParcelable(QiniuResponse.class.getClassLoader());
        this.uploadId=in.readString();
    }

    public static final Parcelable.Creator<QiNiuUploadResponse> CREATOR = new Parcelable.Creator<QiNiuUploadResponse>() {
        @Override
        public QiNiuUploadResponse createFromParcel(Parcel source) {
            return new QiNiuUploadResponse(source);
        }

        @Override
        public QiNiuUploadResponse[] newArray(int size) {
            return new QiNiuUploadResponse[size];
        }
    };
}

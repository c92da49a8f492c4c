/*
 * Parcelable Gson model of the media record in the upload reply's data object: URLs, ids,
 * dimensions, file details and timestamps. Gson fills the public fields from snake_case JSON keys.
 * The Parcel methods copy all 21 fields in one fixed order that differs from the declaration
 * order, so any new field must go into writeToParcel and the Parcel constructor at the same
 * position.
 */
package com.youzan.mobile.zanuploader.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QiniuResponse implements Parcelable {
    /**
     * The int fields (source, width, categoryId, height) stay 0 when their key is missing from the
     * JSON; each String field stays null in that case.
     */
    @SerializedName("source")
    public int source;
    /**
     * is_delete, attachment_size, the expiry and create times and kdt_id are kept as raw strings,
     * with no parsing into booleans, numbers or dates.
     */
    @SerializedName("is_delete")
    public String isDelete;
    @SerializedName("media_expire_time")
    public String mediaExpireTime;
    @SerializedName("media_type")
    public String mediaType;
    @SerializedName("attachment_full_url")
    public String attachmentFullUrl;
    @SerializedName("width")
    public int width;
    @SerializedName("bucket")
    public String bucket;
    @SerializedName("meta")
    public String meta;
    @SerializedName("kdt_id")
    public String kdtId;
    @SerializedName("file_ext")
    public String fileExt;
    @SerializedName("category_id")
    public int categoryId;
    @SerializedName("media_id")
    public String mediaId;
    @SerializedName("thumb_url")
    public String thumbUrl;
    @SerializedName("thumb_file")
    public String thumbFile;
    @SerializedName("attachment_title")
    public String attachmentTitle;
    @SerializedName("attachment_size")
    public String attachmentSize;
    @SerializedName("attachment_file")
    public String attachmentFile;
    @SerializedName("attachment_url")
    public String attachmentUrl;
    @SerializedName("attachment_id")
    public String attachmentId;
    @SerializedName("height")
    public int height;
    @SerializedName("create_time")
    public String createTime;


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor below. Ints are interleaved with
        // strings: width is sixth, categoryId tenth, and height and source are sixteenth and
        // seventeenth. Moving one write without the matching read shifts every field after it.
        dest.writeString(this.attachmentFullUrl);
        dest.writeString(this.thumbFile);
        dest.writeString(this.mediaType);
        dest.writeString(this.attachmentUrl);
        dest.writeString(this.attachmentId);
        dest.writeInt(this.width);
        dest.writeString(this.bucket);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.mediaId);
        dest.writeInt(this.categoryId);
        dest.writeString(this.isDelete);
        dest.writeString(this.meta);
        dest.writeString(this.fileExt);
        dest.writeString(this.attachmentTitle);
        dest.writeString(this.attachmentFile);
        dest.writeInt(this.height);
        dest.writeInt(this.source);
        dest.writeString(this.attachmentSize);
        dest.writeString(this.mediaExpireTime);
        dest.writeString(this.kdtId);
        dest.writeString(this.createTime);
    }

    public QiniuResponse() {
    }

    /**
     * Mirrors writeToParcel step for step. readString returns null for a string written as null,
     * so absent fields survive a round trip unchanged.
     */
    protected QiniuResponse(Parcel in) {
        this.attachmentFullUrl = in.readString();
        this.thumbFile = in.readString();
        this.mediaType = in.readString();
        this.attachmentUrl = in.readString();
        this.attachmentId = in.readString();
        this.width = in.readInt();
        this.bucket = in.readString();
        this.thumbUrl = in.readString();
        this.mediaId = in.readString();
        this.categoryId = in.readInt();
        this.isDelete = in.readString();
        this.meta = in.readString();
        this.fileExt = in.readString();
        this.attachmentTitle = in.readString();
        this.attachmentFile = in.readString();
        this.height = in.readInt();
        this.source = in.readInt();
        this.attachmentSize = in.readString();
        this.mediaExpireTime = in.readString();
        this.kdtId = in.readString();
        this.createTime = in.readString();
    }

    /**
     * Required by Parcelable so the platform can rebuild instances. newArray returns an array of
     * nulls for the caller to fill.
     */
    public static final Creator<QiniuResponse> CREATOR = new Creator<QiniuResponse>() {
        @Override
        public QiniuResponse createFromParcel(Parcel source) {
            return new QiniuResponse(source);
        }

        @Override
        public QiniuResponse[] newArray(int size) {
            return new QiniuResponse[size];
        }
    };
}

/*
 * Describes one file to upload: the path it is read from, the server name, mime type and tag it is
 * sent with, and whether it should be compressed. Builder normalizes the path and sets defaults,
 * and the Parcel constructor rebuilds a file passed inside an Intent. The convert path is set
 * later with setConvertFilePath; the uploader checks and measures that file, while the upload path
 * drives cache keys and getFileSize. equals and hashCode cover only mime type, upload path and
 * tag.
 */
package com.youzan.mobile.zanuploader.upload;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFile implements Parcelable{

    private String tag;
    private String serverFileName;
    private String mimeType;
    private String uploadFilePath;
    /**
     * Null until setConvertFilePath is called; getConvertFile returns null while it is empty.
     */
    private String convertFilePath;
    private boolean needCompress;

    /**
     * Set through setUploadToken and never written to the Parcel, so a parcelled copy has no
     * token.
     */
    private String uploadToken;


    /**
     * Copies every builder field; the convert path and token start null.
     */
    public UploadFile(Builder builder) {
        this.serverFileName = builder.serverFileName;
        this.mimeType = builder.mimeType;
        this.uploadFilePath = builder.uploadFilePath;
        this.tag = builder.tag;
        this.needCompress = builder.needCompress;
    }

    public static UploadFile create(String uploadFilePath) {
        return new Builder(uploadFilePath).build();
    }


    /**
     * Makes one default-built file per path, in argument order.
     */
    public static ArrayList<UploadFile> createUploadFiles(String... uploadFilePaths) {
        ArrayList<UploadFile> uploadFiles = new ArrayList<>();
        for (String uploadFilePath : uploadFilePaths) {
            uploadFiles.add(create(uploadFilePath));
        }
        return uploadFiles;
    }

    /**
     * Two files with the same mime type, upload path and tag are equal even if their server names,
     * compression flags or convert paths differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadFile that = (UploadFile) o;

        if (mimeType != null ? !mimeType.equals(that.mimeType) : that.mimeType != null)
            return false;
        if (uploadFilePath != null ? !uploadFilePath.equals(that.uploadFilePath)
                : that.uploadFilePath != null) {
            return false;
        }
        return tag != null ? tag.equals(that.tag) : that.tag == null;
    }

    /**
     * Length of the original upload path, or 0 when the path is empty or no file exists there; it
     * can differ from the convert file's length.
     */
    long getFileSize() {
        if (StringUtils.isEmpty(uploadFilePath)) {
            return 0;
        } else {
            File file = new File(uploadFilePath);
            return file.exists() ? file.length() : 0;
        }
    }

    public File getConvertFile() {
        if (StringUtils.isEmpty(convertFilePath)) {
            return null;
        } else {
            return new File(convertFilePath);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, combined with the usual multiplier 31, so equal files
        // hash alike.
        int result = mimeType != null ? mimeType.hashCode() : 0;
        result = 31 * result + (uploadFilePath != null ? uploadFilePath.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor exactly; the boolean travels as a
     * single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverFileName);
        dest.writeString(this.mimeType);
        dest.writeString(this.uploadFilePath);
        dest.writeString(this.convertFilePath);
        dest.writeString(this.tag);
        dest.writeByte(this.needCompress ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in writeToParcel's order; uploadToken is not restored.
     */
    protected UploadFile(Parcel in) {
        this.serverFileName = in.readString();
        this.mimeType = in.readString();
        this.uploadFilePath = in.readString();
        this.convertFilePath = in.readString();
        this.tag = in.readString();
        this.needCompress = in.readByte() != 0;
    }

    public static final Creator<UploadFile> CREATOR = new Creator<UploadFile>() {
        @Override
        public UploadFile createFromParcel(Parcel source) {
            return new UploadFile(source);
        }

        @Override
        public UploadFile[] newArray(int size) {
            return new UploadFile[size];
        }
    };

    void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public String getTag() {
        return tag;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public void setConvertFilePath(String convertFilePath) {
        this.convertFilePath = convertFilePath;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * List form of the varargs factory, with the same Builder defaults for each path.
     */
    public static ArrayList<UploadFile> createUploadFiles(List<String> filePath) {
        ArrayList<UploadFile> uploadFiles = new ArrayList<>();
        int size = filePath.size();
        for (int i = 0; i < size; i++) {
            uploadFiles.add(create(filePath.get(i)));
        }
        return uploadFiles;
    }

    public static class Builder {
        private String serverFileName;
        private String mimeType;
        private String uploadFilePath;
        private boolean needCompress;
        private String tag;

        public Builder(String uploadFilePath) {
            serverFileName = "";
            mimeType = QiniuUploader.DefaultMime;
            Uri uri = Uri.parse(uploadFilePath);
            if (uri.getScheme() != null && !StringUtils.isEmpty(uri.getPath())) {
                this.uploadFilePath = uri.getPath();
            } else if (uploadFilePath.startsWith("file:///")) {
                this.uploadFilePath = uploadFilePath.replace("file:///", "");
            } else {
                this.uploadFilePath = uploadFilePath;
            }
            needCompress = false;
            tag = "";
        }

        /**
         * Used by newBuilder; the convert path and token are not carried over, so a rebuilt file
         * needs setConvertFilePath again.
         */
        private Builder(UploadFile uploadFile) {
            this.serverFileName = uploadFile.serverFileName;
            this.mimeType = uploadFile.mimeType;
            this.uploadFilePath = uploadFile.uploadFilePath;
            this.needCompress = uploadFile.needCompress;
            this.tag = uploadFile.tag;
        }
        public UploadFile build() {
            return new UploadFile(this);
        }
        public Builder mimeType(String v) {
            this.mimeType = v;
            return this;
        }
        public Builder remoteFileName(String v) {
            this.serverFileName = v;
            return this;
        }

        public Builder setNeedCompress(boolean v) {
            this.needCompress = v;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }
    }
}

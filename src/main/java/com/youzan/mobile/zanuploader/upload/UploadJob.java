/*
 * Describes one upload batch: the files to send, compression and cache settings, the token source
 * and the privacy flag. Callers fill in the nested Builder and call build. The constructor copies
 * those settings and gives each built job a fresh random job id. It turns caching off when no
 * cache signal is set, and marks files whose paths appear in noCompressPaths as not needing
 * compression. UploadProcess reads the job, sums file sizes through getTotalSize for its progress
 * total, and writes tokens and converted paths into the UploadFile objects held here. The job is
 * Parcelable for every field except context and videoToken.
 */
package com.youzan.mobile.zanuploader.upload;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class UploadJob implements Parcelable {

    /**
     * Picks the "app_private" or "app_public" token scope in UploadProcess and is passed along
     * with each file upload.
     */
    private boolean                 isPrivate;

    private boolean                 checkCrc;

    /**
     * Job-wide compression switch; UploadProcess skips compression for a file only when both this
     * flag and the file's own flag are off.
     */
    private boolean                 needCompress;

    /**
     * 是否需要缓存
     */
    private boolean                 needCache;

    /**
     * 是否需要创建视频
     */
    private boolean                 needCreateVideo;

    /**
     * Non-empty whenever needCache is true; set to "" when caching was requested without a signal,
     * and left null when the builder had caching off.
     */
    private String                  cacheSignal;

    private int                     imageMaxWidth;

    private int                     imageMaxHeight;

    /**
     * Paths whose files the constructor rebuilds with needCompress false; after that it is only
     * kept and parceled.
     */
    private ArrayList<String>       noCompressPaths;

    /**
     * The same list object the builder held, not a copy, so later edits through that builder and
     * the token and path writes from UploadProcess all show here.
     */
    private ArrayList<UploadFile>   uploadFiles;

    private String                  tag;

    private String                  accessToken;

    private String                  appId;

    @Deprecated
    private String                  kdtId;

    private Context                 context;

    /**
     * UploadProcessManage matches processes to this job by this id.
     */
    private String                  uploadJobId;

    private String                  qiniuToken;


    private VideoToken videoToken;

    public UploadJob(Builder builder) {
        // Every construction draws a new id, including a build from newBuilder, so a rebuilt job
        // is tracked apart from the original.
        uploadJobId = UUID.randomUUID().toString();
        isPrivate = builder.isPrivate;
        checkCrc = builder.checkCrc;
        needCompress = builder.needCompress;
        qiniuToken = builder.qiniuToken;
        imageMaxHeight = builder.imageMaxHeight;
        imageMaxWidth = builder.imageMaxWidth;
        uploadFiles = builder.uploadFiles;
        tag = builder.tag;
        accessToken = builder.accessToken;
        kdtId = builder.kdtId;
        appId = builder.appId;
        context = builder.context;
        videoToken = builder.videoToken;
        // Caching needs both the flag and a non-empty signal: needCache() with cacheSignal("")
        // ends with needCache false and cacheSignal "". When the flag is off, cacheSignal is never
        // assigned and stays null.
        if (builder.needCache) {
            needCache = true;
            if (!StringUtils.isEmpty(builder.cacheSignal)) {
                cacheSignal = builder.cacheSignal;
            } else {
                cacheSignal = "";
                needCache = false;
            }
        } else {
            needCache = false;
        }
        needCreateVideo = builder.needCreateVideo;
        noCompressPaths = builder.noCompressPaths;
        // Matching files are replaced in place, by index, with copies whose needCompress is false:
        // files [a.jpg, b.jpg] with noCompressPaths [b.jpg] replace only index 1. The HashSet
        // gives constant-time lookups and folds duplicate paths. Because the list is shared with
        // the builder, the replacement shows there too.
        if (!noCompressPaths.isEmpty()) {
            Set<String> noCompressPathSet = new HashSet<>();
            noCompressPathSet.addAll(noCompressPaths);
            int count = uploadFiles.size();
            for (int i = 0; i < count; i++) {
                String path = uploadFiles.get(i).getUploadFilePath();
                if (noCompressPathSet.contains(path)) {
                    uploadFiles.set(i, uploadFiles.get(i).newBuilder().setNeedCompress(false).build());
                }
            }


        }
    }

    /**
     * Adds each file's getFileSize and gives 0 for an empty list; UploadProcess takes this once,
     * at construction, as its progress total.
     */
    long getTotalSize() {
        long total = 0;
        for (UploadFile uploadFile : uploadFiles) {
            total += uploadFile.getFileSize();
        }
        return total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so this write order must match the Parcel constructor field
        // for field; booleans go as one byte each. context and videoToken are not written and come
        // back null.
        dest.writeString(this.cacheSignal);
        dest.writeByte(this.isPrivate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checkCrc ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needCompress ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needCache ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needCreateVideo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.imageMaxWidth);
        dest.writeInt(this.imageMaxHeight);
        dest.writeTypedList(this.uploadFiles);
        dest.writeString(this.tag);
        dest.writeStringList(this.noCompressPaths);
        dest.writeString(this.accessToken);
        dest.writeString(this.kdtId);
        dest.writeString(this.appId);
        dest.writeString(this.uploadJobId);
        dest.writeString(this.qiniuToken);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; any nonzero byte reads as true. The job id
     * comes from the parcel rather than a new UUID, so a restored job still matches its process by
     * id.
     */
    protected UploadJob(Parcel in) {
        this.cacheSignal = in.readString();
        this.isPrivate = in.readByte() != 0;
        this.checkCrc = in.readByte() != 0;
        this.needCompress = in.readByte() != 0;
        this.needCache = in.readByte() != 0;
        this.needCreateVideo = in.readByte() != 0;
        this.imageMaxWidth = in.readInt();
        this.imageMaxHeight = in.readInt();
        this.uploadFiles = in.createTypedArrayList(UploadFile.CREATOR);
        this.tag = in.readString();
        this.noCompressPaths = in.createStringArrayList();
        this.accessToken = in.readString();
        this.kdtId = in.readString();
        this.appId = in.readString();
        this.uploadJobId = in.readString();
        this.qiniuToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel rebuild single jobs and arrays of jobs through the Parcel constructor.
     */
    public static final Creator<UploadJob> CREATOR = new Creator<UploadJob>() {
        @Override
        public UploadJob createFromParcel(Parcel source) {
            return new UploadJob(source);
        }

        @Override
        public UploadJob[] newArray(int size) {
            return new UploadJob[size];
        }
    };

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getCacheSignal() {
        return cacheSignal;
    }

    public Context getContext() {
        return context;
    }

    public int getImageMaxHeight() {
        return imageMaxHeight;
    }

    public int getImageMaxWidth() {
        return imageMaxWidth;
    }

    @Deprecated
    public String getKdtId() {
        return kdtId;
    }

    public String getQiniuToken() {
        return qiniuToken;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the live list, not a copy; UploadProcess sets the upload token and converted path
     * directly on these UploadFile objects.
     */
    public ArrayList<UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    public String getUploadJobId() {
        return uploadJobId;
    }

    public boolean isCheckCrc() {
        return checkCrc;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isNeedCreateVideo() {
        return needCreateVideo;
    }

    public VideoToken getVideoToken() {
        return videoToken;
    }

    /**
     * The new builder shares this job's uploadFiles list but starts with no noCompressPaths and no
     * videoToken.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }


    /**
     * Defaults: public space, no CRC check, compression on, caching on with an empty signal, video
     * creation on, maximum size 0 by 0, and an empty file list. Every setter returns this for
     * chaining, and every job built from one builder shares its file list.
     */
    public static class Builder {

        private boolean                 isPrivate = false;

        private boolean                 checkCrc = false;

        private boolean                 needCompress = true;

        private String                  cacheSignal = "";

        private boolean                 needCache = true;

        private boolean                 needCreateVideo = true;

        private int                     imageMaxWidth = 0;

        private int                     imageMaxHeight = 0;

        private ArrayList<UploadFile>   uploadFiles = new ArrayList<>();

        private ArrayList<String>       noCompressPaths = new ArrayList<>();

        private String                  tag;

        private String                  accessToken = "";

        private String                  appId;

        @Deprecated
        private String                  kdtId = "";


        private String                  qiniuToken = "";

        private Context                 context;

        private VideoToken              videoToken;



        public Builder() {}

        /**
         * Null or empty cacheSignal and kdtId normalize to "". noCompressPaths starts empty, but
         * files already rebuilt with needCompress false sit in the shared list and keep that
         * setting.
         */
        private Builder(UploadJob uploadJob) {
            isPrivate = uploadJob.isPrivate;
            checkCrc = uploadJob.checkCrc;
            needCompress = uploadJob.needCompress;
            imageMaxHeight = uploadJob.imageMaxHeight;
            imageMaxWidth = uploadJob.imageMaxWidth;
            // Same list object as the job's, so add and remove calls on this builder also change
            // the original job's files.
            uploadFiles = uploadJob.uploadFiles;
            tag = uploadJob.tag;
            accessToken = uploadJob.accessToken;
            needCache = uploadJob.needCache;
            needCreateVideo = uploadJob.needCreateVideo;
            qiniuToken = uploadJob.qiniuToken;
            context = uploadJob.context;
            appId = uploadJob.appId;
            if (!StringUtils.isEmpty(uploadJob.cacheSignal)) {
                cacheSignal = uploadJob.cacheSignal;
            } else {
                cacheSignal = "";
            }
            if (!StringUtils.isEmpty(uploadJob.kdtId)) {
                kdtId = uploadJob.kdtId;
            } else {
                kdtId = "";
            }
        }


        /**
         * 设置为私有空间上传
         * @return Builder
         */
        public Builder isPrivate() {
            this.isPrivate = true;
            return this;
        }

        public Builder isPublic() {
            this.isPrivate = false;
            return this;
        }


        /**
         * 访问凭证，用于获取七牛上传Token
         *
         * @param accessToken 访问凭证
         * @return Builder
         */
        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * 批量添加UploadFile到Builder
         *
         * @param uploadFiles 上传文件列表
         * @return Builder
         */
        public Builder uploadFiles(List<UploadFile> uploadFiles) {
            // Appends to the files already added instead of replacing them.
            this.uploadFiles.addAll(uploadFiles);
            return this;
        }

        /**
         * 添加UploadFile到Builder
         *
         * @param uploadFiles UploadFile :上传文件的描述类
         * @return Builder
         */
        public Builder addUploadFiles(UploadFile... uploadFiles) {
            for (UploadFile uploadFile : uploadFiles) {
                this.uploadFiles.add(uploadFile);
            }
            return this;
        }

        /**
         * 添加需要上传的文件的路径
         *
         * @param convertFilePath 文件路径
         * @return Builder
         */
        public Builder addUploadFiles(String... convertFilePath) {
            for (String path : convertFilePath) {
                UploadFile uploadFile = UploadFile.create(path);
                this.uploadFiles.add(uploadFile);
            }
            return this;
        }

        /**
         * 设置添加文件的路径，多个文件可以使用到该方法
         *
         * @param uploadFilePaths 供上传文件的路径列表
         * @return Builder
         */
        public Builder uploadPaths(List<String> uploadFilePaths) {
            // Replaces the whole list with a new one, dropping files added earlier and unlinking
            // this builder from the list of any job it was copied from.
            uploadFiles = UploadFile.createUploadFiles(uploadFilePaths);
            return this;
        }

        /**
         * 对于已经添加到UploadFile 列表，去除该文件上传
         *
         * @param path 上传文件的路径
         * @return Builder
         */
        public Builder removeUploadFile(String path) {
            // Removes only the first entry whose path equals the argument. The break is required:
            // remove shifts later entries left while count stays unchanged, so looping on would
            // read past the end. A path that is not found leaves the list unchanged.
            int count = uploadFiles.size();
            for (int i = 0; i < count; i++) {
                if (uploadFiles.get(i).getUploadFilePath().equals(path)) {
                    uploadFiles.remove(i);
                    break;
                }
            }
            return this;
        }

        /**
         * 对需要上传的图片不进行压缩处理，将原图片上传
         *
         * @return Builder
         */
        public Builder noCompress() {
            // Clears only the job flag; a file whose own needCompress is true is still compressed.
            needCompress = false;
            return this;
        }

        public Builder noCache() {
            needCache = false;
            return this;
        }

        /**
         * Has no effect at build time unless a non-empty cacheSignal is also set.
         */
        public Builder needCache() {
            needCache = true;
            return this;
        }

        public Builder noCreateVideo() {
            needCreateVideo = false;
            return this;
        }

        /**
         * 进行crc校验
         *
         * @return Builder
         */
        public Builder checkCrc() {
            this.checkCrc = true;
            return this;
        }

        /**
         * Null or empty input is ignored; otherwise the paths are appended and take effect only
         * when the constructor matches them against uploadFiles at build time.
         */
        public Builder noCompressPaths(List<String> noCompressPaths) {
            if (noCompressPaths != null && !noCompressPaths.isEmpty()) {
                this.noCompressPaths.addAll(noCompressPaths);
            }
            return this;
        }

        /**
         * 同一个上传作业的标签
         *
         * @param tag 标签
         * @return Builder
         */
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * 设置图片的最大宽高
         *
         * @param width  最大宽度
         * @param height 最大高度
         * @return Builder
         */
        public Builder imageMaxSize(int width, int height) {
            this.imageMaxWidth = width;
            this.imageMaxHeight = height;
            return this;
        }

        /**
         * 设置缓存标识
         *
         * @param cacheSignal 缓存标识
         * @return Builder
         */
        public Builder cacheSignal(String cacheSignal) {
            // An empty value makes build turn caching off even if needCache() was called.
            this.cacheSignal = cacheSignal;
            return this;
        }

        /**
         * 预先设置七牛上传Token，设置后上传时不再请求Token接口
         *
         * @param qiniuToken 供七牛实际上传时生效的Token
         * @return Builder
         */
        public Builder qiniuToken(String qiniuToken) {
            this.qiniuToken = qiniuToken;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * 设置视频上传的Token
         * @param token 腾讯云视频上传的Token
         * @return Builder
         */
        public Builder withVideoToken(VideoToken token) {
            this.videoToken = token;
            return this;
        }

        @Deprecated
        public Builder kdtId(String shopId) {
            this.kdtId = shopId;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 构建上传作业
         *
         * @return UploadJob
         */
        public UploadJob build() {
            return new UploadJob(this);
        }

    }

}

/*
 * Holds global uploader settings made through the nested Builder, which starts from defaults and
 * turns KB arguments into bytes by multiplying by 1024. UploadProcess reads appStorageDir and
 * compressHoldSize from here when it compresses files.
 */
package com.youzan.mobile.zanuploader.upload;

public final class ZanUploadConfig {

    public String appStorageDir;

    public String cacheSignKey;

    /**
     * The builder stores its argument times 1024, so cacheMaxSizeKB(20) and the default both give
     * 20480.
     */
    public int cacheMaxSizeKB;

    public int appVersionCode;

    public int connectTimeout;

    public int responseTimeout;

    public int chunkSize;

    public int threshHoldSize;

    public int maxRetry;

    /**
     * Bytes above which UploadProcess compresses a file; a file of exactly this size is left
     * alone.
     */
    public int compressHoldSize;

    /**
     * 块大小，4MB
     */
    public static final int BLOCK_SIZE = 4 * 1024 * 1024;

    public ZanUploadConfig(Builder builder) {
        appStorageDir = builder.storageDir;
        cacheSignKey = builder.cacheSignKey;
        cacheMaxSizeKB = builder.cacheMaxSizeKB;
        appVersionCode = builder.appVersionCode;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
        chunkSize = builder.chunkSize;
        threshHoldSize = builder.threshHoldSize;
        maxRetry = builder.maxRetry;
        compressHoldSize = builder.compressHoldSize;
    }

    public static class Builder {

        /**
         * Null by default; passed to Luban.get whenever a file is compressed.
         */
        private String          storageDir = null;

        private String          cacheSignKey = "";

        private int             cacheMaxSizeKB = 20 * 1024;

        private int             appVersionCode = 1;

        private int             connectTimeout = 10;

        private int             responseTimeout = 30;

        private int             chunkSize = 256 * 1024;

        private int             threshHoldSize = 512 * 1024;

        int             maxRetry = 1 ;

        private int             compressHoldSize = 256 * 1024;


        public Builder storageDir(String storageDir) {
            this.storageDir = storageDir;
            return this;
        }

        public Builder globalCacheSignKey(String cacheSignKey) {
            this.cacheSignKey = cacheSignKey;
            return this;
        }

        public Builder cacheMaxSizeKB(int cacheMaxSizeKB) {
            this.cacheMaxSizeKB = cacheMaxSizeKB * 1024;
            return this;
        }

        public Builder setAppVersionCode(int appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder responseTimeout(int responseTimeout) {
            this.responseTimeout = responseTimeout;
            return this;
        }

        /**
         * Turns KB into bytes: 256 gives 262144, the default. Arguments above 2097151 overflow the
         * int product.
         */
        public Builder chunkSizeKb(int chunkSizeKb) {
            this.chunkSize = chunkSizeKb * 1024;
            return this;
        }

        /**
         * 512 gives 524288, the default.
         */
        public Builder threshHoldSizeKb(int threshHoldSizeKb) {
            this.threshHoldSize = threshHoldSizeKb * 1024;
            return this;
        }

        public Builder maxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        /**
         * 256 gives 262144, the default; UploadProcess compresses only files larger than this.
         */
        public Builder compressHoldSizeKb(int compressHoldSizeKb) {
            this.compressHoldSize = compressHoldSizeKb * 1024;
            return this;
        }

        public ZanUploadConfig build() {
            return new ZanUploadConfig(this);
        }
    }
}

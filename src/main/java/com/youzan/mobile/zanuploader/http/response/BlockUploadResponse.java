/*
 * Parsed reply to a single chunk upload, holding the server's ctx, checksum, offset, host and
 * crc32; ChunkTransformer compares crc32 with the expected value and rejects a mismatch.
 */
package com.youzan.mobile.zanuploader.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlockUploadResponse extends BaseUploadResponse{


    @SerializedName("ctx")
    public String ctx;

    @SerializedName("checksum")
    public String checksum;

    @SerializedName("offset")
    public long offset;

    @SerializedName("host")
    public String host;

    @SerializedName("crc32")
    public long crc32;

    @Expose
    private boolean finishSign=false;

    /**
     * Builds a marker response with no server data and finishSign set to true; isFinishSign tells
     * it apart from a real chunk reply, which keeps the default false.
     */
    public static BlockUploadResponse createFinishResponse(){
        BlockUploadResponse chunkRedponse=new BlockUploadResponse();
        chunkRedponse.finishSign=true;
        return chunkRedponse;
    }

    public boolean isFinishSign() {
        return finishSign;
    }
}

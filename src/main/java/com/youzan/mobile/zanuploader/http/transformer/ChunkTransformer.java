/*
 * Turns raw Retrofit replies to a chunk upload into BlockUploadResponse objects and rejects HTTP
 * failures and checksum mismatches. The expected crc32 is fixed at construction, so one instance
 * checks the replies for one chunk. Unlike the other transformers, it sets no schedulers and runs
 * on whatever thread emits the response.
 */
package com.youzan.mobile.zanuploader.http.transformer;

import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.BlockUploadResponse;
import com.youzan.mobile.zanuploader.upload.ErrorCode;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class ChunkTransformer implements Observable.Transformer<Response<BlockUploadResponse>, BlockUploadResponse> {

    private long expectedCrc32;

    public ChunkTransformer(long expectedCrc32) {
        this.expectedCrc32 = expectedCrc32;
    }

    @Override
    public Observable<BlockUploadResponse> call(Observable<Response<BlockUploadResponse>> responseObservable) {
        return responseObservable.map(new Func1<Response<BlockUploadResponse>, BlockUploadResponse>() {
            @Override
            public BlockUploadResponse call(Response<BlockUploadResponse> response) {
                int errorCode=0;
                // A non-2xx status or a missing body counts as failure: 401 maps to
                // TokenAuthFailed and anything else to RequestFailed. On success errorCode stays
                // 0, and the throw below fires only when the chosen code is negative.
                if (!response.isSuccessful()||response.body()==null) {
                    if(response.code()==401){
                        errorCode=ErrorCode.TokenAuthFailed;
                    }else {
                        errorCode=ErrorCode.RequestFailed;
                    }

                }
                if(errorCode<0){
                    throw new UploadErrorException(errorCode);
                }

                BlockUploadResponse blockUploadResponse = response.body();
                // A reply whose crc32 differs from the expected value fails the chunk with
                // ChunkUploadFailed. A body without crc32 parses as 0 and fails too, unless 0 was
                // expected.
                if (expectedCrc32 != blockUploadResponse.crc32) {
                    throw new UploadErrorException(ErrorCode.ChunkUploadFailed);
                }

                // Overwrites any code parsed from the body with the HTTP status, for example 200.
                blockUploadResponse.code=response.code();
                return blockUploadResponse;
            }
        });
    }
}

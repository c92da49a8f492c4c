/*
 * Keeps a static list of upload processes, Tencent video uploaders among them, so they can be
 * found by job id and cancelled. createProcess and createTencentUploader add to the list, and
 * cancel and cancelAll unsubscribe and remove. UploadProcess calls removeProcess itself once its
 * upload completes. createDetachedProcess builds a process that never enters the list.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.tencent.TencentMediaUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传任务的管理类
 */
public final class UploadProcessManage {

    private static List<UploadProcess> processes = new ArrayList<>();

    private UploadProcessManage(){
    }

    /**
     * 取消并清除所有的上传作业，单个作业可通过{@link UploadProcess#unsubscribe} 自行取消
     */
    static void cancelAll() {
        for (UploadProcess uploadProcess : processes) {
            uploadProcess.unsubscribe();
        }
        processes.clear();
    }

    /**
     * 取消并移除指定的上传作业
     *
     * @param uploadJob 指定的上传作业
     */
    static void cancel(UploadJob uploadJob) {
        UploadProcess process = findProcess(uploadJob);
        if (process != null) {
            process.unsubscribe();
            processes.remove(process);
        }
    }


    /**
     * 创建通过腾讯云上传的视频作业，并将其管理起来
     *
     * @param uploadJob 上传作业的描述
     * @return 腾讯云上传作业
     */
    static TencentMediaUploader createTencentUploader(UploadJob uploadJob) {
        TencentMediaUploader tencentMediaUploader = new TencentMediaUploader(uploadJob);
        processes.add(tencentMediaUploader);
        return tencentMediaUploader;
    }

    static UploadProcess createProcess(UploadJob uploadJob) {
        final UploadProcess uploadProcess = new UploadProcess(uploadJob);
        processes.add(uploadProcess);
        return uploadProcess;
    }

    /**
     * Matches on the job's uploadJobId and returns the first process with that id, skipping
     * processes whose id is empty; an empty job id gives null. A job rebuilt through newBuilder
     * has a new id, so it does not find the original's process.
     */
    private static UploadProcess findProcess(UploadJob uploadJob) {
        String jobId = uploadJob.getUploadJobId();
        if (StringUtils.isEmpty(uploadJob.getUploadJobId())) {
            return null;
        }
        for (UploadProcess uploadProcess : processes) {
            if (StringUtils.isEmpty(uploadProcess.getUploadJobId())) {
                continue ;
            }
            if (uploadProcess.getUploadJobId().equals(jobId)) {
                return uploadProcess;
            }
        }
        return null;
    }

    static void removeProcess(UploadJob uploadJob) {
        final UploadProcess uploadProcess = findProcess(uploadJob);
        if (uploadProcess != null) {
            processes.remove(uploadProcess);
        }
    }

    /**
     * Not added to the list, so cancel and cancelAll cannot reach it.
     */
    static UploadProcess createDetachedProcess(UploadJob uploadJob) {
        return new UploadProcess(uploadJob);
    }

    static List<UploadProcess> getProcesses() {
        return processes;
    }
}

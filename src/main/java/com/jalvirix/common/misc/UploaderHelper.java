/*
 * Uploads a batch of report files one at a time and reports progress, success or failure through
 * EventBus. startUpload fills the lists, gives each path a UUID and rewrites the cache table.
 * Sending begins with uploadNext, which posts the queue head through ApiCallbacks.uploadFile with
 * this object as callback. onResponse and onFailure move the path to uploadedFiles or failedFiles
 * and post MSG_NEXT, and UploadHandler then calls uploadNext(null) until the queue is empty. The
 * cache rows let restoreUploadState rebuild unsent files for the current user.
 */
package com.jalvirix.common.misc;

import android.os.Handler;
import android.os.HandlerThread;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UploadCacheDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UploadCacheInfo;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.MyApplication;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 上传报告
 */
public class UploaderHelper implements ApiCallbacks.ResponseCallback {
    private static final String TAG = "UploaderHelper";

    /**
     * Message codes sent to workerHandler. UploadHandler tests the same values 100, 101 and 102.
     */
    private static final int MSG_PROGRESS = 100;
    private static final int MSG_UPLOAD_DONE = 101;
    private static final int MSG_NEXT = 102;

    private static final String LIST_DATA_KEY = "ListData";
    private static final String KEY_FIELD = "Key";
    private static final String VALUE_FIELD = "Value";

    /**
     * 上传地址
     */
    private static final String UPLOAD_URL = AppConstants.UPLOAD_FILE_URL;

    /**
     * 全部上传文件的路径列表
     */
    private List<String> allFilePaths = new ArrayList<String>();

    /**
     * 上传列表，上传成功或失败
     */
    private List<String> uploadQueue = new ArrayList<String>();

    /**
     * 已上传的文件列表
     */
    private List<String> uploadedFiles = new ArrayList<String>();

    /**
     * 上传失败的文件列表
     */
    private List<String> failedFiles = new ArrayList<String>();

    /**
     * 取消上传的文件列表
     */
    private List<String> cancelledFiles = new ArrayList<String>();

    /**
     * Maps each path to the UUID string sent with its upload. It is kept across reload calls and
     * can be replaced from cache rows.
     */
    private Map<String, String> filePathToUuid = new HashMap<String, String>();

    /**
     * 当前头标识
     */
    int currentIndex;

    /**
     * 当前上传的文件路径
     */
    String currentFilePath;

    /**
     * 当前文件上传的进度(0-100)
     */
    int progress;

    /**
     * Call for the file being sent. startUpload, removeFile and stopUpload cancel it, and each
     * uploadNext replaces it.
     */
    private Call currentCall;

    /**
     * The HandlerThread and its UploadHandler are created once, when the singleton is built.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * 单例
     */
    private enum SingletonHolder {
        /**
         * The enum constant is built once, on the first getInstance call, so one UploaderHelper
         * exists and its worker is started once.
         */
        Instance;
        private UploaderHelper uploader = new UploaderHelper();

        SingletonHolder() {
            // The field initializer has already run at this point, so uploader is non-null when
            // its worker is started.
            uploader.startWorker();
        }

        private UploaderHelper getUploader() {
            return uploader;
        }
    }

    /**
     * 获取UploaderHelper实例
     *
     * @return UploaderHelper实例对象
     */
    public static UploaderHelper getInstance() {
        return SingletonHolder.Instance.getUploader();
    }

    private void startWorker() {
        Logger.info(TAG, "init");
        workerThread = new HandlerThread(TAG);
        // The thread must be started before getLooper is called, or there is no looper to hand to
        // the handler yet.
        workerThread.start();
        workerHandler = new UploadHandler(this, workerThread.getLooper());
    }

    /**
     * 报告头标识
     */
    private int fileId;

    private String userId;
    private String hospitalName;
    private String department;
    private String checkTime;

    /**
     * Resets the helper for a new batch but sends nothing; a following uploadNext call starts the
     * first file. extraParams supplies uid, hospitalname, department and checktime, and when it is
     * null the values from the previous batch stay.
     */
    public void startUpload(List<String> bodys, int fid, Map<String, String> extraParams, boolean reload) {
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
        // Clears every list before adding bodys, so paths from an earlier batch are dropped.
        clearLists();

        allFilePaths.addAll(bodys);
        uploadQueue.addAll(bodys);

        fileId = fid;

        if (extraParams != null) {
            userId = extraParams.get("uid");
            hospitalName = extraParams.get("hospitalname");
            department = extraParams.get("department");
            checkTime = extraParams.get("checktime");
        }

        // With reload true the existing UUID map is kept, so a retried path is sent with the same
        // UUID as before. Otherwise the map is emptied and every path gets a fresh random UUID.
        if (!reload) {
            filePathToUuid.clear();
            for (int i = 0; i < bodys.size(); i++) {
                UUID uuid = UUID.randomUUID();
                Logger.info(TAG, "addToUploadQueue" + uuid.toString());
                filePathToUuid.put(bodys.get(i), uuid.toString());
            }
        }

        // The whole cache table is emptied, then one row per path is written, so the table holds
        // only this batch.
        clearCache();
        saveToCache(bodys);
    }


    public List<String> getAllFilePaths() {
        return allFilePaths;
    }

    public List<String> getUploadQueue() {
        return uploadQueue;
    }

    public List<String> getUploadedFiles() {
        return uploadedFiles;
    }

    public List<String> getFailedFiles() {
        return failedFiles;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Removes a path from the batch and returns whether it was taken out. A queued or failed path
     * that is not being sent is dropped from every list and returns true. For the path being sent,
     * the result is whether the cancel took effect, and the next file starts at once. If no call
     * is active, that path is still removed but false is returned. Any other path returns false
     * and changes nothing.
     */
    public boolean removeFile(String path) throws IOException {
        boolean success = false;
        if (!path.equals(currentFilePath) && (uploadQueue.contains(path) || failedFiles.contains(path))) {
            updateCache(path);
            uploadQueue.remove(path);
            filePathToUuid.remove(path);
            // Removing from allFilePaths shifts later indexes. With [a, b, c], removing a makes c
            // report index 1 in later events.
            allFilePaths.remove(path);
            failedFiles.remove(path);
            success = true;
            // Recording the path in cancelledFiles lets syncUnuploaded strip it from failedFiles
            // if it is added there again.
            cancelledFiles.add(path);
        } else if (path.equals(currentFilePath)) {
            updateCache(path);
            uploadQueue.remove(path);
            filePathToUuid.remove(path);
            allFilePaths.remove(path);
            cancelledFiles.add(path);
            if (currentCall != null && !currentCall.isCanceled()) {
                currentCall.cancel();

                success = currentCall.isCanceled();

                // uploadNext reads the queue head after the removal above, so the next remaining
                // file starts. With an empty queue it resets state and returns null.
                currentCall = uploadNext(null);
            }
        }
        return success;
    }

    /**
     * True while any path is still waiting. Failed paths do not count.
     */
    public boolean hasPending() {
        return !uploadQueue.isEmpty();
    }


    public int getFileId() {
        return fileId;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDepartment() {
        return department;
    }

    /**
     * Sends the file at the head of the queue. The path stays in the queue until onResponse or
     * onFailure removes it. A non-null extraParams is stored for later calls, while a null one, as
     * UploadHandler passes, reuses the stored map.
     */
    public Call uploadNext(Map<String, String> extraParams) throws IOException {
        if (uploadQueue.isEmpty()) {
            // 返回
            workerHandler.removeMessages(MSG_PROGRESS);
            // With nothing left, ticks are cancelled, state is cleared and a records-changed
            // notice is sent before returning null.
            resetState();
            EventBus.getInstance().notifyRecordsChanged(true);
            Logger.info(TAG, " upload queue no data");
            return null;
        }

        if (extraParams != null) {
            this.extraParams = extraParams;
        } else {
            extraParams = this.extraParams;
        }
        try {
            String uploadFilePath = uploadQueue.get(0);
            String uuid = filePathToUuid.get(uploadFilePath);
            Logger.info(TAG, "uuid : " + uuid);
            // 上传文件
            currentFilePath = uploadFilePath;

            // currentIndex is the path's position in the full list. For example, the second of
            // three files gets 1 even after the first has finished.
            currentIndex = allFilePaths.indexOf(uploadFilePath);


            File logFile = new File(uploadFilePath);

            currentCall = ApiCallbacks.uploadFile(UPLOAD_URL, extraParams, logFile, uuid, this);
            // Starts the timer-driven progress ticks 300 ms after the request is made.
            // UploadHandler then advances them every 200 ms.
            workerHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentCall;
    }

    /**
     * 清楚数据
     */
    public void stopUpload() {
        // Unlike startUpload, this also drops pending handler messages, so no queued tick or next
        // message runs afterwards. The UUID map and the cache table are left as they are.
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
        clearLists();
        resetState();
        workerHandler.removeCallbacksAndMessages(null);
    }

    private void clearLists() {
        allFilePaths.clear();
        uploadQueue.clear();
        uploadedFiles.clear();
        failedFiles.clear();
        cancelledFiles.clear();
    }

    /**
     * Package-visible so that UploadHandler can call it before each next upload. An empty string,
     * not null, marks that there is no current file.
     */
    final void resetState() {
        currentIndex = 0;
        currentFilePath = "";
        progress = 0;
    }


    /**
     * The three callbacks take the same arguments, in the same order, as the EventBus calls made
     * here and in UploadHandler.
     */
    public static interface UploadListener {
        /**
         * 上传成功
         */
        void onUploadSuccess(int index, String message, String medicalId, String filePath);

        /**
         * 上传失败(参数说明：当前上传的文件的头部固定信息、状态、当前上传的文件路径)
         */
        void onUploadFailed(int index, String message, String filePath);

        /**
         * 当前上传文件的进度
         */
        void onProgress(String filePath, int index, int progress);
    }


    /**
     * Logs how many paths are still queued, then removes every cancelled path from failedFiles.
     */
    private void syncUnuploaded() {
        Logger.info(TAG, " unupload size : " + (getUploadQueue().size()));
        for (String cancelled : cancelledFiles) {
            failedFiles.remove(cancelled);
        }
    }

    /**
     * 缓存报告id，医院名称，就诊时间，科室名称等，用于上传失败时加入到未上传的消息列表数据库中
     */

    private void saveToCache(List<String> filePaths) {
        for (String filePath : filePaths) {
            UploadCacheInfo uploadCacheInfo = new UploadCacheInfo();
            // Integer.parseInt throws NumberFormatException if userId is null or not a decimal
            // number. A numeric uid must therefore be known before the first startUpload.
            uploadCacheInfo.uid = Integer.parseInt(userId);
            uploadCacheInfo.checkTime = checkTime;
            uploadCacheInfo.department = department;
            uploadCacheInfo.fid = fileId;
            uploadCacheInfo.hospitalName = hospitalName;
            uploadCacheInfo.filePath = filePath;
            uploadCacheInfo.uuid = filePathToUuid.get(filePath);
            UploadCacheDao.save(MyApplication.getAppContext(), uploadCacheInfo);
        }
    }

    /**
     * Called after a file is sent or removed. It rewrites that path's row with the current batch
     * fields but sets no uid.
     */
    private void updateCache(String filePath) {
        // db update
        UploadCacheInfo uploadCacheInfo = new UploadCacheInfo();
        // The existing row is found by path so that its id can be reused. If no row is found, id 0
        // is used.
        UploadCacheInfo uploadCacheInfo1 = UploadCacheDao.findOne(MyApplication.getAppContext(), "filePath='" + String.valueOf(filePath).replace("'", "''") + "'", null, false);
        uploadCacheInfo.id = uploadCacheInfo1 != null ? uploadCacheInfo1.id : 0;
        uploadCacheInfo.checkTime = checkTime;
        uploadCacheInfo.department = department;
        uploadCacheInfo.fid = fileId;
        uploadCacheInfo.hospitalName = hospitalName;
        uploadCacheInfo.filePath = filePath;
        uploadCacheInfo.uuid = filePathToUuid.get(filePath);
        UploadCacheDao.update(MyApplication.getAppContext(), uploadCacheInfo);
    }

    /**
     * Deletes every cache row, whichever user it belongs to.
     */
    private void clearCache() {
        UploadCacheDao.deleteAll(MyApplication.getAppContext());
    }

    /**
     * Keeps the given map itself, so later removals in this class change the caller's map too.
     */
    public void setFilePathToUuid(Map<String, String> map) {
        filePathToUuid = map;
    }

    /**
     * Rebuilds state from the cached rows of the current user. Restored files go into
     * failedFiles, not uploadQueue, so nothing is sent until a new startUpload. The batch fields
     * come from the last cached row.
     */
    public void restoreUploadState() {
        // The user returned by findFirstByState0 is treated as the current one. Nothing happens if
        // there is no such user or the cache query returns null.
        UserInfo userInfo = UserDao.findFirstByState0(MyApplication.getAppContext());
        List<UploadCacheInfo> cacheInfos = UploadCacheDao.findAll(MyApplication.getAppContext());
        if (userInfo != null && cacheInfos != null) {
            // Rows of sent or removed files carry uid 0 (updateCache); only the rows of the current
            // user are restored.
            if (cacheInfos.isEmpty() || cacheInfos.get(0).uid == 0 || userInfo.uid.equals(cacheInfos.get(0).uid + "")) {
                List<String> pendingUploadList = new ArrayList<String>();
                Map<String, String> extraParams = new HashMap<String, String>();
                Map<String, String> filePath2Uuids = new HashMap<String, String>();
                for (UploadCacheInfo uploadCacheInfo : cacheInfos) {
                    // Rows whose uid differs from the current user's are skipped.
                    if (!userInfo.uid.equals(uploadCacheInfo.uid + "")) {
                        continue;
                    }
                    userId = uploadCacheInfo.uid + "";
                    fileId = uploadCacheInfo.fid;
                    hospitalName = uploadCacheInfo.hospitalName;
                    department = uploadCacheInfo.department;
                    checkTime = uploadCacheInfo.checkTime;
                    pendingUploadList.add(uploadCacheInfo.filePath);
                    filePath2Uuids.put(uploadCacheInfo.filePath, uploadCacheInfo.uuid);
                }
                // The parameter map is rebuilt from the user record and the last matching row,
                // adding ticket and riid. It becomes the map that uploadNext reuses when called
                // with null.
                extraParams.put("uid", userInfo.uid);
                extraParams.put("ticket", userInfo.ticket);
                extraParams.put("riid", fileId + "");
                extraParams.put("hospitalname", hospitalName);
                extraParams.put("department", department);
                extraParams.put("checktime", checkTime);

                this.extraParams = extraParams;
                setFilePathToUuid(filePath2Uuids);
                // The lists are appended to, not cleared, before the restored paths are added.
                allFilePaths.addAll(pendingUploadList);
                failedFiles.addAll(pendingUploadList);
            }
        }
    }

    /**
     * Parameters reused by uploadNext(null). They are set by uploadNext with a non-null map or by
     * restoreUploadState.
     */
    private Map<String, String> extraParams = new HashMap<String, String>();

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info(TAG, "on Failure ! ");
        // A failure that arrives after the queue has emptied, or from a cancelled call, is ignored.
        if (call.isCanceled() || uploadQueue.isEmpty()) {
            return;
        }
        // The current path moves from the queue to failedFiles only once, so a retry that fails
        // again is not listed twice.
        uploadQueue.remove(currentFilePath);
        if (!failedFiles.contains(currentFilePath)) {
            failedFiles.add(currentFilePath);
        }
        syncUnuploaded();
        // The failure event carries the network-check text from resources whatever the cause.
        // MSG_NEXT then moves on to the next queued file.
        EventBus.getInstance().onUploadFailed(currentIndex, MyApplication.getAppContext().getString(R.string.toast_check_network), currentFilePath);
        workerHandler.sendEmptyMessage(MSG_NEXT);
    }

    @Override
    public void onResponse(Call call, Response res) throws IOException {
        Logger.info(TAG, " onResponse : " + res.toString());

        // The body is read before the cancel check, so it is consumed even for a cancelled call.
        String ret = res.body().string();

        Logger.info(TAG, " onResponse : " + ret);

        if (call.isCanceled()) {
            return;
        }

        // An HTTP error status, or a body that JsonUtils.isSuccess rejects, is handled like a
        // network failure with a null exception.
        if (!res.isSuccessful() || !JsonUtils.isSuccess(ret)) {
                onFailure(call, null);
            return;
        }

        // A response that arrives after the queue was emptied, for example by stopUpload, is
        // dropped.
        if (uploadQueue.isEmpty()) {
            return;
        }
        // 更新数据库
        updateCache(currentFilePath);

        uploadQueue.remove(currentFilePath);
        filePathToUuid.remove(currentFilePath);
        uploadedFiles.add(currentFilePath);

        // The data field of the reply is passed on as the medical id. optString makes it an empty
        // string when absent.
        String medicalId = JsonUtils.parse(ret).optString("data");

        Logger.info(TAG, " onRespone : medical id : " + medicalId);

        syncUnuploaded();
        // The done message is posted before MSG_NEXT, so the handler reports 100 for this file
        // before resetState clears the current path.
        workerHandler.sendEmptyMessage(MSG_UPLOAD_DONE);

        EventBus.getInstance().onUploadSuccess(currentIndex, " upload success ", medicalId, currentFilePath);

        workerHandler.sendEmptyMessage(MSG_NEXT);
    }


}

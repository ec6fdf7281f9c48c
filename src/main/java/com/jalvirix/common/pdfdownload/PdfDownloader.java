/*
 * Keeps one shared downloader that saves PDF files into a PDF folder under the app cache
 * directory, with one DownloadTask per URL, and tracks URLs in pending, failed and completed
 * collections. startDownload asks resolveState whether the file already exists, already has a
 * running task, or has a leftover .tmp file, and then either starts a task or goes straight to
 * completion. Tasks report back through this object's own DownloadListener methods. onFailure
 * moves the URL to the failed list and posts listener notification through the application's main
 * handler. onComplete records the URL, moves on to the next pending URL unless stopped or the
 * expected count is reached, and encrypts the saved file when its stored key is still "0".
 */
package com.jalvirix.common.pdfdownload;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalvirix.common.AppConfig;
import com.jalvirix.common.misc.CryptoHelper;
import com.jalvirix.common.misc.PdfModelDao;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.PdfModel;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * PDF文件下载管理器
 * <p>
 * startDownload() 根据url对应的状态来决定是继续下载（之前下载过一部分），还是已经下载完成，还是全新下载，还是正在下载中：
 * <p>
 * 1，判断url对应的PDF文件是否存在，如果存在表示已经下载过了，直接走下载完成的回调
 * <p>
 * 2，判断是否已有该url的下载任务，如果有，表示正在下载中
 * <p>
 * 3，判断PDF文件所在目录下是否有一个该文件名+".tmp"的文件，如果有，表示该文件之前下载过，只是没下完，state=DownloadState.CONTINUE
 * <p>
 * 4，全新下载或继续下载时，如果待下载列表mUnDownloadPDFfilePath或出错列表中有这个url，将其从该列表中删除，然后开启下载任务
 * <p>
 * 下载完成后对pdf文件进行加密处理
 */
public class PdfDownloader implements DownloadListener {

    private final static String LOG_TAG = "PDFfileDownloader";
    /**
     * Built from the application context when the class loads, so that context must already exist;
     * isNeedDownload, hasTempFile and onComplete all build file paths from it.
     */
    private static final String PDF_DIR = MyApplication.getAppContext().getCacheDir() + "/PDF";

    /**
     * Every caller shares the one instance created by the enum holder below.
     */
    public static PdfDownloader getInstance() {
        return SingletonHolder.INSTANCE.get();
    }

    /**
     * Returns the state that resolveState found; in the RUN case nothing else happens, so a second
     * call for a URL that is downloading leaves its task alone.
     */
    public DownloadState startDownload(final String downloadUrl) {
        stopped = false;
        DownloadState state = resolveState(downloadUrl, taskMaps);
        // 如果当前的下载地址不是之前已经下载过的下载地址就停止其他的下载
        if (state != DownloadState.RUN && state != DownloadState.FINISH
                && state != DownloadState.CONTINUE) {
            // Only RESUME gets here, so other tasks are stopped just when a brand-new download
            // begins, not when resuming from a .tmp file.
            stopOtherDownloads(downloadUrl);
        }
        Logger.info(LOG_TAG, " startDownload --- downloadurl : " + downloadUrl + " state : " + state);

        File PDFfileDir = new File(PDF_DIR);
        // New downloads and .tmp continuations both start a task; the branches differ only in
        // which bookkeeping list the URL is removed from.
        if (state == DownloadState.RESUME || state == DownloadState.CONTINUE) {
            if (pendingPaths.contains(downloadUrl)) {
                Logger.info(LOG_TAG, " startDownload --- downloadurl : " + downloadUrl + " mUnDownloadPDFfilePath.contains(downloadUrl) ");
                pendingPaths.remove(downloadUrl);
                startTask(downloadUrl, PDFfileDir);
                // currentUrl is set only on this pending-list path, and stopCurrentDownload relies
                // on it.
                currentUrl = downloadUrl;
            } else if (failedPaths.contains(downloadUrl)) {                        //该文件下载出错，开启下载线程
                Logger.info(LOG_TAG, " startDownload --- downloadurl : " + downloadUrl + " mErrorDownloadedPDFfilePath.contains(downloadUrl)");
                failedPaths.remove(downloadUrl);
                startTask(downloadUrl, PDFfileDir);
            } else {                                //该文件不在下载列表中，也不在下载出错列表中
                Logger.info(LOG_TAG, " startDownload --- downloadurl : " + downloadUrl + " there is not list contain it ! Error !!! ");
                startTask(downloadUrl, PDFfileDir);
            }

        } else if (state == DownloadState.FINISH) {
            Logger.debug(LOG_TAG, "--------------------------");
            pendingPaths.remove(downloadUrl);
            // A file already on disk runs the same completion path as a finished task, including
            // the auto-start chain and the encryption check.
            onComplete(downloadUrl);
        }
        return state;
    }

    /**
     * 用于自动下载，开始下载待下载列表中的第一个文件
     */
    public boolean autoStartDownload() {
        // This flag is set by updateAutoDownloadSetting; while it is false nothing is started and
        // false is returned.
        if (AppConfig.autoDownloadEnabled) {
            List<String> unDownloadedPdfPaths = pendingPaths;
            if (!unDownloadedPdfPaths.isEmpty()) {
                // "First" follows the order that addPendingPath or setPendingPaths left after
                // rebuilding the list from a HashSet, not the order in which URLs were added.
                String downloadUrl = unDownloadedPdfPaths.get(0);
                startDownload(downloadUrl);
                return true;
            } else {
                Logger.info(LOG_TAG, " autoStartDownload but mUnDownloadPDFfilePath is empty ! ");
                return false;
            }
        }
        return false;
    }


    /**
     * 停止所有的下载任务
     */
    public void stopAllDownloads() {
        // Setting stopped keeps onComplete from auto-starting the next file; the next
        // startDownload call sets it back to false.
        stopped = true;

        List<Map<String, DownloadTask>> fileDownloadMaps = taskMaps;
        String downloadUrl = currentUrl;
        Logger.info(LOG_TAG, " stopAllDownload downloadurl : " + downloadUrl);
        for (Map<String, DownloadTask> downloaderMap : fileDownloadMaps) {
            // startTask puts exactly one entry in each map, so the first key is that map's url.
            // The maps are dropped from taskMaps once all tasks are stopped.
            String url = downloaderMap.keySet().iterator().next();
            Logger.verbose(LOG_TAG, " stopAllDownload -- key : " + url);
            DownloadTask downloader = downloaderMap.get(url);
            if (null != downloader) {
                downloader.stop();
            }
        }
        fileDownloadMaps.clear();
    }

    /**
     * 停止当前正在下载的文件
     *
     * @return 是否找到了当前文件的下载任务
     */
    public boolean stopCurrentDownload() {
        boolean hasElement = false;
        List<Map<String, DownloadTask>> fileDownloadMaps = taskMaps;
        // If no download was ever started from the pending list, currentUrl is null and no map
        // matches, so false is returned.
        String downloadUrl = currentUrl;
        Logger.info(LOG_TAG, " stopDownload downloadurl : " + downloadUrl);
        DownloadTask downloader = null;
        for (Map<String, DownloadTask> downloaderMap : fileDownloadMaps) {
            downloader = downloaderMap.get(downloadUrl);
            if (null != downloader) {
                downloader.stop();
                hasElement = true;
            }
        }
        // removeTask drops only the last map holding this URL, even if more than one task was
        // stopped above.
        removeTask(downloadUrl);
        return hasElement;
    }

    /**
     * 停止其他文件的下载
     *
     * @param downloadUrl 需要保留的下载地址
     */
    public boolean stopOtherDownloads(final String downloadUrl) {
        boolean exist = false;
        // The loop works on a copy because removeOtherTasks assigns a new list to taskMaps while
        // the loop is running.
        List<Map<String, DownloadTask>> fileDownloadMaps = new ArrayList<>();
        fileDownloadMaps.addAll(taskMaps);
        Logger.info(LOG_TAG, " stopDownloadOthers downloadurl : " + downloadUrl);
        for (Map<String, DownloadTask> downloaderMap : fileDownloadMaps) {
            String url = downloaderMap.keySet().iterator().next();
            Logger.verbose(LOG_TAG, " stopDownloadOthers -- key : " + url);
            if (!url.equals(downloadUrl)) {
                DownloadTask downloader = downloaderMap.get(url);
                if (null != downloader) {
                    downloader.stop();
                }
            }
            exist = true;
            // Runs once per map; removeOtherTasks keeps only the last map for downloadUrl, or
            // clears every map when there is none. The method returns true whenever taskMaps was
            // not empty.
            removeOtherTasks(downloadUrl);
        }
        return exist;
    }

    /**
     * 可以添加多个相同的路径，不过只会保存一个
     *
     * @param path 文件的下载地址
     * @return 返回待下载列表的大小
     */
    public int addPendingPath(String path) {
        List<String> pendingPathList = pendingPaths;
        // Rebuilding through a HashSet drops duplicates but also drops the list's previous order.
        Set<String> pendingPathSet = new HashSet<>(pendingPathList);
        pendingPathSet.add(path);
        // Counts every call, duplicates included: adding "a" twice gives a list size of 1 but an
        // expectedCount of 2, so onComplete then needs two distinct completions before it stops.
        expectedCount++;

        pendingPathList.clear();
        pendingPathList.addAll(pendingPathSet);

        return pendingPathList.size();
    }

    public int setPendingPaths(Collection<? extends String> paths) {
        List<String> pendingPathList = pendingPaths;
        Set<String> pendingPathSet = new HashSet<>();
        pendingPathList.clear();
        for (String path : paths) {
            // Null and empty strings are skipped, so they count toward neither the list nor
            // expectedCount.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            pendingPathSet.add(path);
        }
        pendingPathList.addAll(pendingPathSet);
        // Unlike addPendingPath, this sets the expected count to the number of distinct entries.
        expectedCount = pendingPathList.size();
        return pendingPathList.size();
    }

    /**
     * 重置下载器
     * 1.清空mUnDownloadPDFfilePath 待下载的
     * 2.清空mDownloadedPDFfilePath 已经下载完成的
     * 3.清空mErrorDownloadedPDFfilePath 下载出错的
     * 4.清空 mFileDownloadMaps  真正正在下载，有任务执行操作的
     */
    public void reset() {

        // Only the bookkeeping is cleared here; stop is not called on any task in the cleared
        // maps.
        pendingPaths.clear();
        completedPaths.clear();
        failedPaths.clear();
        taskMaps.clear();//正在下载的文件的任务管理map
        expectedCount = 0;
    }

    public boolean addListener(DownloadListener listener) {
        // A listener already registered is not added again, so it will not be notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        }
        return false;
    }

    public boolean removeListener(DownloadListener listener) {
        return listeners.remove(listener);
    }

    public int getPendingCount() {
        return pendingPaths.size();
    }

    public int getCompletedCount() {
        return completedPaths.size();
    }

    /**
     * The JVM creates the enum constant once, so one PdfDownloader is built lazily when
     * getInstance first touches the holder.
     */
    private enum SingletonHolder {

        INSTANCE;

        private PdfDownloader instance;

        SingletonHolder() {
            instance = new PdfDownloader();
        }

        private PdfDownloader get() {
            return instance;
        }
    }

    /**
     * 下载的状态
     * RESUME      文件不存在，且没有以.tmp结尾的临时文件，开启新的下载任务
     * CONTINUE    存在该文件名+".tmp"的临时文件，之前没下载完，继续下载
     * RUN         当前正在下载着，存在任务
     * FINISH      文件已经存在，下载完成
     */
    public enum DownloadState {RESUME, CONTINUE, RUN, FINISH}

    private static final int FILE_MODE = 1;
    /**
     * Matches the -1 that findTaskIndex returns when no map holds the URL.
     */
    private static final int NOT_FOUND_INDEX = -1;

    /**
     * URLs waiting to be downloaded; startDownload, isNeedDownload and onComplete remove entries,
     * and autoStartDownload takes from the front.
     */
    private List<String> pendingPaths = new CopyOnWriteArrayList<String>();
    /**
     * A set, so a URL that completes twice counts once against expectedCount.
     */
    private Set<String> completedPaths = new HashSet<String>();
    /**
     * Filled by onFailure; startDownload removes the URL again when it retries it.
     */
    private List<String> failedPaths = new CopyOnWriteArrayList<String>();
    private String currentUrl = null;
    /**
     * Each element is a one-entry map from URL to its task, added by startTask; a URL that was
     * started twice can appear in more than one map.
     */
    private List<Map<String, DownloadTask>> taskMaps = new CopyOnWriteArrayList<Map<String, DownloadTask>>();
    /**
     * Set by stopAllDownloads and by onComplete at the end of the batch, and cleared by
     * startDownload.
     */
    private boolean stopped = false;

    private List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    /**
     * Target for onComplete: when the completed set reaches this size the batch is treated as
     * finished.
     */
    private int expectedCount = 0;

    private PdfDownloader() {
    }

    public boolean isNeedDownload(String downloadUrl) {
        boolean isdown = true;
        // Uses the text after the last '/': "docs/a/report.pdf" gives "report.pdf". With no '/',
        // lastIndexOf returns -1, so the whole string is the name.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        String savePath = PDF_DIR + File.separator + fileName;
        Logger.info(LOG_TAG, " isNeedDownload -- abs path : " + savePath + " filename : " + fileName);
        File PDFfile = new File(savePath);
        if (PDFfile.exists()) {
            // Besides answering, this also removes a URL that is already on disk from the pending
            // list.
            pendingPaths.remove(downloadUrl);
            Logger.info(LOG_TAG, " isNeedDownload --  file exist ! " + savePath);
            isdown = false;
            Logger.info(LOG_TAG, "isNeedDownload是否进来了 ");
        }
        return isdown;
    }

    private boolean hasTempFile(String downloadUrl) {
        boolean isTempExist = false;
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        // The partial file uses the same name as the finished file with ".tmp" appended, in the
        // same folder.
        String savePath = PDF_DIR + File.separator + fileName + ".tmp";
        File PDFfile = new File(savePath);
        if (PDFfile.exists()) {
            Logger.info(LOG_TAG, " isNeedDownload --  file exist ! " + savePath);
            isTempExist = true;
        }
        return isTempExist;
    }

    public boolean updateAutoDownloadSetting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // A missing preference counts as "allowed".
        boolean autoDownload = prefs.getBoolean("auto_download_pdf", true);
        if (autoDownload) {//用户主动设置为可以下载
            // Even when the user allows it, auto download stays on only while Wi-Fi is connected
            // at the moment of this call.
            AppConfig.setAutoDownloadEnabled(NetworkUtils.isWifiConnected(MyApplication.getAppContext()));//根据当前的网络判断
        } else {//用户主动设置不可以下载
            AppConfig.setAutoDownloadEnabled(false);
        }
        return AppConfig.autoDownloadEnabled;
    }

    public boolean hasActiveTasks() {
        return taskMaps.size() > 0 ? true : false;
    }

    /**
     * The order of checks matters: an existing final file wins over a running task, and a running
     * task wins over a .tmp file, so a URL reaches CONTINUE only when neither of the first two
     * holds.
     */
    private DownloadState resolveState(String downloadUrl, List<Map<String, DownloadTask>> taskMapList) {
        DownloadState state = DownloadState.RESUME;
        if (!isNeedDownload(downloadUrl)) {
            return DownloadState.FINISH;
        } else {
            //查找是否在下载列表  (检查下载任务的列表）
            int runIndex = findTaskIndex(taskMapList, downloadUrl);
            if (runIndex != NOT_FOUND_INDEX) {
                return DownloadState.RUN;
            } else { //不在任务列表，则查看是否具备继续下载的文件
                if (hasTempFile(downloadUrl)) {
                    return DownloadState.CONTINUE;
                } else {
                    //没有tmp文件，全新下载
                    return DownloadState.RESUME;
                }
            }
        }
    }

    /**
     * This method will start download task
     *
     * @param filePath Directory which will be used to store data
     */
    private void startTask(final String downloadUrl, final File filePath) {
        DownloadTask task = DownloadTask.newInstance(MyApplication.getAppContext(), downloadUrl);
        // Registering this object as the listener sends the task's progress, completion and
        // failure callbacks through the methods at the end of this class.
        task.setDownloadListener(this);
        task.start(filePath, FILE_MODE);

        // A fresh single-entry map per task is what lets other methods read a map's URL from its
        // first key.
        Map<String, DownloadTask> map = new HashMap<String, DownloadTask>();
        map.put(downloadUrl, task);
        List<Map<String, DownloadTask>> taskMapList = taskMaps;
        taskMapList.add(map);
        taskMaps = taskMapList;
        Logger.info(LOG_TAG, " fileDownloadMaps size : " + taskMapList.size() + " download url : " + downloadUrl);
    }


    /**
     * Finds the last position of the task map that contains a specific url
     *
     * @param downloadUrl The url of the download task
     * @return position of the task map, -1 if none contains it
     */
    private int findTaskIndex(final List<Map<String, DownloadTask>> fileDownloadMaps, final String downloadUrl) {

        Logger.verbose(LOG_TAG, " iterateFileDownlaerMaps ");

        // The loop does not stop at the first match, so the last matching index is returned: for
        // maps [a], [b], [a] and url "a" the result is 2.
        int mapSize = fileDownloadMaps.size();
        int position = -1;
        for (int i = 0; i < mapSize; i++) {
            if (fileDownloadMaps.get(i).get(downloadUrl) != null) {
                position = i;
            }
        }

        Logger.verbose(LOG_TAG, " iterateFileDownlaerMaps position : " + position);
        return position;
    }

    /**
     * Remove the elements which contain the key specified by downloadUrl from outer'list
     *
     * @param downloadUrl
     */
    private boolean removeTask(String downloadUrl) {

        List<Map<String, DownloadTask>> fileDownloadMaps = taskMaps;

        int position = findTaskIndex(fileDownloadMaps, downloadUrl);
        Logger.info(LOG_TAG, " removeFileDownlaerMapsElementByPath -- position " + position);

        // The bounds check guards against the list having shrunk since the index was found.
        if (position != NOT_FOUND_INDEX && position < fileDownloadMaps.size()) {
            fileDownloadMaps.remove(position);
            return true;
        }

        return false;
    }


    private boolean removeOtherTasks(String downloadUrl) {
        List<Map<String, DownloadTask>> fileDownloadMaps = taskMaps;

        int position = findTaskIndex(fileDownloadMaps, downloadUrl);
        Logger.info(LOG_TAG, " removeFileDownlaerMapsOtherElementByPath -- position " + position);

        boolean removed;
        // When the URL to keep has no task, every task map is dropped.
        if (position == NOT_FOUND_INDEX) {
            fileDownloadMaps.clear();
            removed = false;
        } else {
            List<Map<String, DownloadTask>> keptMaps = new ArrayList<>();
            keptMaps.addAll(fileDownloadMaps);
            removed = false;
            // The loop runs backwards so removing index i does not shift the indexes still to
            // visit; only the map at position survives, and removed becomes true if the list had
            // any map.
            for (int i = keptMaps.size() - 1; i >= 0; i--) {
                if (position != i) {
                    keptMaps.remove(i);
                }
                removed = true;
            }
            Logger.verbose(LOG_TAG, " fileDownloadMaps size " + keptMaps.size() +
                    " mFileDownloadMaps sieze : " + taskMaps.size());
            // The kept map goes into a new list assigned to taskMaps, so callers still holding the
            // old list do not see this change.
            taskMaps = new CopyOnWriteArrayList<Map<String, DownloadTask>>(keptMaps);
            fileDownloadMaps = keptMaps;
        }

        Logger.verbose(LOG_TAG, " fileDownloadMaps size " + fileDownloadMaps.size() +
                " mFileDownloadMaps sieze : " + taskMaps.size());

        return removed;
    }

    /**
     * Notifies listeners that downloading has been progressed for a specific file
     *
     * @param downloadUrl
     */
    private void notifyProgress(final String downloadUrl, final int totalLength,
                                final int progress) {

        // Runs on whatever thread the task reports progress from; unlike errors, progress is not
        // posted to a handler.
        for (DownloadListener listener : listeners) {
            listener.onProgress(downloadUrl, totalLength, progress);
        }

    }

    /**
     * Notifies listeners for an exception occured during download process
     *
     * @param downloadUrl
     */
    final void notifyError(final String downloadUrl, final int errorCode) {

        // Called from ErrorNotifier after onFailure posts it.
        for (DownloadListener listener : listeners) {
            listener.onFailure(downloadUrl, errorCode);
        }

    }

    @Override
    public void onFailure(final String downloadUrl, final int errorCode) {
        Logger.info(LOG_TAG, " onDownloadError -- path " + downloadUrl);
        // Recording the failure lets a later startDownload call for this URL remove it from the
        // failed list and start again.
        failedPaths.add(downloadUrl);
        removeTask(downloadUrl);
        if (!stopped) {
        }

        // Listener onFailure calls are posted through the application's main handler instead of
        // being called on the reporting thread.
        MyApplication.getMainHandler().post(new ErrorNotifier(this, downloadUrl, errorCode));
    }

    @Override
    public void onComplete(final String downloadUrl) {
        Logger.info(LOG_TAG, " 下载完成的回调开始--path=" + downloadUrl);

        Set<String> completePdf = completedPaths;
        Logger.info(LOG_TAG, " onDownloadComplete -- path " + completePdf.size() + "  " + expectedCount);

        completePdf.add(downloadUrl);
        removeTask(downloadUrl);
        Logger.info(LOG_TAG, "进来了=" + stopped);
        // With expectedCount 3, the third distinct completed URL ends the batch: pending is
        // cleared, all tasks are stopped and stopped is set, so no next file is auto-started.
        if (completePdf.size() >= expectedCount) {
            pendingPaths.clear();
            stopAllDownloads();
            stopped = true;
        }

        // Keeps downloads chaining from one to the next, as long as auto download is enabled and
        // pending URLs remain.
        if (!stopped) {
            autoStartDownload();
        }
        // Gives the same file name that isNeedDownload used to build the save path.
        String pdfName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        //保存当前的pdf的key到数据库  并初始化
        UserInfo userInfo = UserDao.findFirstByState0(MyApplication.getAppContext());
        try {
            PdfModelDao.savePdfModel(new PdfModel(pdfName, "0", userInfo.getUserId()));
        } catch (Exception e) {
        }
        //查询当前pdf是否需要加密
        String pdfKey = PdfModelDao.getPdfKey(pdfName, userInfo.getUserId());
        // A key of "0" marks a file not yet encrypted; after encrypting, savePdfKey updates the
        // stored key, so a later completion of the same name and user does not encrypt it again
        // through this check.
        if (pdfKey.equals("0")) {
            String downloadFilePath = PDF_DIR + File.separator + pdfName;
            CryptoHelper cryptoHelper = new CryptoHelper();
            // Input and output are the same path, so the downloaded file is replaced by its
            // encrypted form.
            cryptoHelper.processFile(Cipher.ENCRYPT_MODE, downloadFilePath, downloadFilePath, "PDF_KEY_PLACEHOLDER");
            //保存缓存pdf的key
            PdfModelDao.savePdfKey(pdfName, userInfo.getUserId());
        }
        Logger.info(LOG_TAG, " 下载完成的回调结束--path=" + downloadUrl);
    }

    @Override
    public void onProgress(final String downloadUrl, final int totalLength,
                                   final int progress) {
        // Progress from a task is only passed on to the registered listeners; no state is kept.
        notifyProgress(downloadUrl, totalLength, progress);
    }
}

/*
 * Resolves an ad to a locally cached video file and downloads it in the background when no usable
 * copy exists. getLocalPathByAd reads ADVideoEntity rows from LitePal and returns a path only when
 * a matching row points at an existing file. Otherwise it starts startDownload and returns an
 * empty string, so the path becomes available on a later call. startDownload writes the file under
 * DOWNLOAD_PATH, named by the material id, and on completion records the path on the same entity
 * and saves it.
 */
package com.ralvador.app.pairing.old.tools;

import android.text.TextUtils;
import android.util.Log;

import com.ralvador.app.pairing.old.bean.ADEntity;
import com.garleria.base.utils.Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

/**
 * 广告视频的下载和本地存储类
 */
public class ADVideoUtils {
    private static final String TAG = "ADVideoUtils";

    /**
     * These paths are built in the static initializer from the application context, so
     * Utils.getContext() must already be usable when this class is first loaded. DOWNLOAD_PATH
     * ends with a separator, so getFilePath can simply append a bare file name.
     */
    public static String CACHE_PATH = Utils.getContext().getCacheDir().getAbsolutePath() + File.separator + "iyxc" + File.separator + "cache";
    public static String DOWNLOAD_PATH = CACHE_PATH + File.separator + "video-cache" + File.separator;
    public static String DOWNLOAD_TEMP_PATH = CACHE_PATH + File.separator + "temp" + File.separator;

    private static final String VIDEO_LIST = "VIDEO_LIST";

    public static String getLocalPathByAd(ADEntity adEntity) {
        // Only ads with material type 2 are handled; a null ad or any other type falls through to
        // the empty result.
        if (adEntity != null && adEntity.getMaterialType() == 2) {
            List<ADVideoEntity> videoEntities = LitePal.findAll(ADVideoEntity.class);
            if (videoEntities == null || videoEntities.isEmpty()) {
                // With no rows at all, the new entity starts downloading and is then saved. The
                // download runs asynchronously, and completed() saves the entity again with its
                // path.
                ADVideoEntity videoEntity = new ADVideoEntity(adEntity.getMaterialId(), adEntity.getMaterialUrl());
                startDownload(videoEntity);
                videoEntity.save();
            } else {
                // Matches on materialId, and the first matching record wins. A record without a
                // path, or whose file is missing, is downloaded again from the ad's current URL.
                for (ADVideoEntity videoEntity : videoEntities) {
                    if (videoEntity.getMaterialId() == adEntity.getMaterialId()) {
                        if (TextUtils.isEmpty(videoEntity.getLocalPath()) || !new File(videoEntity.getLocalPath()).exists()) {
                            // The URL is refreshed only in memory here; it reaches the database
                            // when completed() saves the entity.
                            videoEntity.setMaterialUrl(adEntity.getMaterialUrl());
                            startDownload(videoEntity);
                        } else {
                            return videoEntity.getLocalPath();
                        }
                        return "";
                    }
                }
                //没查到缓存记录，新创建
                ADVideoEntity videoEntity = new ADVideoEntity(adEntity.getMaterialId(), adEntity.getMaterialUrl());
                videoEntity.save();
                startDownload(videoEntity);
            }
        }
        // An empty result means no cached file yet. For example, a first request for material 42
        // saves a row, starts a download to DOWNLOAD_PATH + "42" and returns "".
        return "";
    }

    private static void startDownload(ADVideoEntity adVideoEntity) {
        BaseDownloadTask task = FileDownloader.getImpl().create(adVideoEntity.getMaterialUrl());
        task.addHeader("Referer", adVideoEntity.getMaterialUrl());
        // The file name is the material id, so repeated downloads of the same id target the same
        // path. FileDownloader retries up to 3 times, updates speed no more often than every 400
        // ms and makes at most 300 progress callbacks.
        task.setPath(getFilePath(String.valueOf(adVideoEntity.getMaterialId())))
                .setAutoRetryTimes(3)
                .setMinIntervalUpdateSpeed(400)
                .setCallbackProgressTimes(300)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.e(TAG, "pending");
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        Log.e(TAG, "started");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // getSpeed is scaled by 1024 before formatting. The ratio is a double
                        // division, so a zero total gives a non-finite value rather than an
                        // exception.
                        String speed = Utils.getPrintSize(task.getSpeed() * 1024) + "/s";
                        Log.e(TAG, "progress:" + (double) soFarBytes / (double) totalBytes + "_" + speed);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        String localPath = task.getTargetFilePath();
                        adVideoEntity.setLocalPath(localPath);
                        adVideoEntity.save();
                        Log.e(TAG, "completed:" + localPath);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.e(TAG, "paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.e(TAG, "error");
                        e.printStackTrace();
                    }

                }).start();
    }

    private static String getFilePath(String filename) {
        return DOWNLOAD_PATH + filename;
    }
}

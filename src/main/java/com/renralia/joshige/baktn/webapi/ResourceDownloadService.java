/*
 * Downloads resource files listed in the request, either from a direct "fileList" array or from
 * file lists fetched at each "jsonList" path, then reports one combined status. run chooses the
 * route and sets willThreadCount to the number of batches expected. Each batch ends once, either
 * in the task's onPostExecute or in onErrorOccurred, and each of those increments didThreadCount.
 * The call that reaches willThreadCount triggers onAllThreadFinished. Files the BGM, SE and voice
 * players already hold are not downloaded, and overallStatus only rises, so the worst batch
 * outcome is what gets reported.
 */
package com.renralia.joshige.baktn.webapi;

import android.os.AsyncTask;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.bgm.VoicePlayer;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.download.DLSetting;
import com.renralia.joshige.baktn.download.ResourceDownloader;
import com.renralia.joshige.baktn.task.LoadFileTask;
import com.renralia.joshige.baktn.task.TaskExecutor;
import com.renralia.joshige.baktn.util.DownloadProgressHelper;
import com.renralia.joshige.baktn.util.UriWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * リソースダウンロードを行う内部WebAPIクラスです。
 *
 */
public class ResourceDownloadService extends BaseService {
    /**
     * progressStep counts files processed while the progress layout is visible, and resourceCount
     * sums the files in the lists loaded so far; together they give downloadPercentage.
     */
    private int progressStep = 0;
    private int resourceCount = 0;
    /**
     * willThreadCount is the number of batches expected and didThreadCount the number finished,
     * whether they succeeded or failed.
     */
    private int willThreadCount = 0;
    private int didThreadCount = 0;
    private int downloadPercentage = 0;
    private String fileListKey = "fileList";
    private String jsonListKey = "jsonList";
    private String pathKey = "path";
    private String versionKey = "version";
    private JSONArray fileList = new JSONArray();
    private JSONArray jsonList = new JSONArray();
    /**
     * Created only on the jsonList route, so on the direct fileList route every progress check
     * sees null and no percentage is computed.
     */
    DownloadProgressHelper downloadProgressHelper = null;
    private ArrayList<String> inAppResourceList;
    /**
     * Starts at -1 so that the SUCCESS set at the start of run always takes effect.
     */
    private int overallStatus = ResourceDownloadStatus.INITIAL_VALUE.getCode();

    public ResourceDownloadService(WebDTO dto, ServiceControlDelegate delegate) throws Exception {
        super(dto, delegate);
        setFileList(dto);
        inAppResourceList = getInAppResourceList();
    }

    @Override
    public void run() {
        setOverallStatus(ResourceDownloadStatus.SUCCESS);
        if (jsonList.length() <= 0) {
            // Without a jsonList the whole fileList is one batch; if that is empty too,
            // onErrorOccurred closes the single batch with JSON_ERROR.
            willThreadCount = 1;
            if (fileList.length() <= 0) {
                onErrorOccurred();
            } else {
                TaskExecutor.execute(getTask(), fileList);
            }
        } else {
            // One batch per JSON path.
            willThreadCount = jsonList.length();
            downloadProgressHelper = new DownloadProgressHelper();
            downloadResourceFromJson();
        }
    }

    /**
     * An absent key leaves the empty array in place, while a non-array value makes getJSONArray
     * throw and fails construction.
     */
    private void setFileList(WebDTO dto) throws Exception {
        if (dto.getParams().has(fileListKey)) {
            fileList = dto.getParams().getJSONArray(fileListKey);
        }

        if (dto.getParams().has(jsonListKey)) {
            jsonList = dto.getParams().getJSONArray(jsonListKey);
        }
    }

    private ArrayList<String> getInAppResourceList() throws Exception {
        ArrayList<String> inAppResourceList = new ArrayList<>();
        inAppResourceList.addAll(BgmPlayer.getInstance().getHasResourceList());
        inAppResourceList.addAll(SePlayer.getInstance().getHasResourceList());
        inAppResourceList.addAll(VoicePlayer.getInstance().getHasResourceList());

        return inAppResourceList;
    }

    private AsyncTask<JSONArray, Integer, Boolean> getTask() {
        return new AsyncTask<JSONArray, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                // Only a task starting before any batch has finished shows the layout, so later
                // batches reuse it.
                if (downloadProgressHelper != null && !downloadProgressHelper.isProgressVisible() && didThreadCount == 0) {
                    downloadProgressHelper.showProgressLayout();
                }
            }

            @Override
            protected Boolean doInBackground(JSONArray... fileList) {
                JSONArray files = fileList[0];
                try {
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject fileInfo = files.getJSONObject(i);
                        String filePath = UriWrapper.addResourceDomainIfNotExists(fileInfo.getString(pathKey));

                        DLSetting setting = new DLSetting(filePath, fileInfo.getLong(versionKey));
                        // Matched by file name against the players' lists; skipped files still
                        // advance the progress count.
                        if (!inAppResourceList.contains(setting.getFileName())) {
                            new ResourceDownloader(setting).downloadIfNeededAfterCheckManagementFile();
                        }

                        if (downloadProgressHelper != null && downloadProgressHelper.isProgressVisible()) {
                            progressStep += 1;
                            // Example: two loaded lists of 20 files give resourceCount 40, so the
                            // 10th processed file publishes 10 * 100 / 40 = 25.
                            downloadPercentage = (progressStep * 100) / resourceCount;
                            publishProgress(downloadPercentage);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (downloadProgressHelper != null && downloadProgressHelper.isProgressVisible()) {
                    downloadProgressHelper.updateProgressValues(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Boolean resourceDownloaderResult) {
                // A failed batch raises the status but is still counted as finished.
                if (!resourceDownloaderResult) {
                    setOverallStatus(ResourceDownloadStatus.DOWNLOAD_FAILED);
                }

                didThreadCount += 1;
                // Only the last batch to finish hides the layout and reports the result.
                if (willThreadCount <= didThreadCount) {
                    if (downloadProgressHelper != null && downloadProgressHelper.isProgressVisible()) {
                        downloadProgressHelper.hideProgressLayout();
                    }
                    onAllThreadFinished();
                }
            }
        };
    }

    /**
     * Produces [{"status": code}], for example [{"status":1}] after a failed download, or an empty
     * array if building it throws.
     */
    private JSONArray getParam(int overallStatusCode) {
        try {
            JSONArray params = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("status", overallStatusCode);
            params.put(object);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Each path is appended to the site URL and loaded asynchronously; the loaded text must be a
     * JSON object holding a "fileList" array.
     */
    private void downloadResourceFromJson() {
        for (int i = 0; i < jsonList.length(); i++) {
            LoadFileTask loadTask = new LoadFileTask() {
                @Override
                protected void onPostExecute(String fileListJson) {
                    try {
                        JSONArray fileList = new JSONObject(fileListJson).getJSONArray(fileListKey);
                        if (fileList.length() <= 0) {
                            onErrorOccurred();
                        } else {
                            resourceCount += fileList.length();
                            TaskExecutor.execute(getTask(), fileList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onErrorOccurred();
                    }
                }
            };

            try {
                String jsonUrl = jsonList.getJSONObject(i).getString(pathKey);
                TaskExecutor.execute(loadTask, App.getEnvironmentHelper().getSiteUrl() + jsonUrl);
            } catch (Exception e) {
                // A bad jsonList entry is closed as a JSON_ERROR batch so the completion count
                // still reaches willThreadCount.
                e.printStackTrace();
                onErrorOccurred();
            }
        }
    }

    private void onAllThreadFinished() {
        addParams(getParam(overallStatus));
        onCompleted();
    }

    /**
     * Counts one batch as done, so it must run once per failed batch to keep in step with
     * willThreadCount.
     */
    private void onErrorOccurred() {
        setOverallStatus(ResourceDownloadStatus.JSON_ERROR);

        didThreadCount += 1;
        if (willThreadCount <= didThreadCount) {
            onAllThreadFinished();
        }
    }

    /**
     * Keeps the highest code: after DOWNLOAD_FAILED (1), a later SUCCESS (0) leaves 1, while
     * JSON_ERROR (2) replaces it.
     */
    private void setOverallStatus(ResourceDownloadStatus status) {
        int statusCode = status.getCode();

        if (overallStatus < statusCode) {
            overallStatus = statusCode;
        }
    }

    /**
     * Codes are ordered by severity, which setOverallStatus relies on.
     */
    private enum ResourceDownloadStatus {
        INITIAL_VALUE(-1),
        SUCCESS(0),
        DOWNLOAD_FAILED(1),
        JSON_ERROR(2);

        private int code;

        ResourceDownloadStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}

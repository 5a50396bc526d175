package com.telraren.eitvplay.download;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.util.CryptoUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The user's downloads. Each media has its own folder, files/hash(user id)/downloads/collection/
 * hash(media id), holding its files and its DownloadInfo as info.json. One MediaDownloadTask runs
 * per media at a time.
 */
public class DownloadManager2 {

    private static final String INFO_FILE = "info.json";
    /**
     * Created lazily by getInstance under the class lock, and shared by every screen.
     */
    private static DownloadManager2 manager;

    private final Gson gson = new Gson();
    /**
     * Keyed by media id. An entry may hold a finished task until finishDownload or deleteDownload
     * removes it, so read it through runningTask.
     */
    private final Map<String, MediaDownloadTask> tasks = new HashMap<>();
    private Instance instance;
    private User user;

    public static synchronized DownloadManager2 getInstance() {
        if (manager == null) {
            manager = new DownloadManager2();
        }
        return manager;
    }

    /**
     * Must run before any folder method, because getDownloadsDir reads user.userInfo.id.
     */
    public void init(Instance instance, User user) {
        this.instance = instance;
        this.user = user;
    }

    private File getDownloadsDir() {
        // The hashed user id keeps each user's downloads in a folder of their own.
        return new File(EitvApplication.getInstance().getFilesDir(), CryptoUtils.hash(user.userInfo.id) + "/downloads");
    }

    private File getMediaDir(String collection, String mediaId) {
        return new File(getDownloadsDir(), collection + "/" + CryptoUtils.hash(mediaId));
    }

    /**
     * Overwrites info.json inside info.path, so that folder must already exist. The shared lock
     * keeps this write from overlapping getDownloads reading the same file.
     */
    public synchronized void saveDownloadInfo(DownloadInfo info) throws IOException {
        try (Writer writer = new FileWriter(new File(info.path, INFO_FILE))) {
            gson.toJson(info, writer);
        }
    }

    public synchronized void finishDownload(String mediaId) {
        tasks.remove(mediaId);
    }

    private MediaDownloadTask runningTask(String mediaId) {
        MediaDownloadTask task = tasks.get(mediaId);
        // An AsyncTask that has FINISHED cannot run again, so it counts as no task and
        // startDownload makes a new one.
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED ? task : null;
    }

    /**
     * Every saved download, oldest first. A running download is given as its task holds it; one
     * left "downloading" by a task that no longer runs counts as stopped, so it can be resumed.
     */
    public synchronized LinkedList<DownloadInfo> getDownloads() {
        LinkedList<DownloadInfo> downloads = new LinkedList<>();
        // listFiles gives null when the folder does not exist yet, for example before the first
        // download; that is treated as an empty list.
        File[] collections = getDownloadsDir().listFiles();
        for (File collection : collections != null ? collections : new File[0]) {
            File[] medias = collection.listFiles();
            for (File media : medias != null ? medias : new File[0]) {
                File file = new File(media, INFO_FILE);
                // A folder without info.json is skipped.
                if (!file.exists()) continue;
                try (Reader reader = new FileReader(file)) {
                    DownloadInfo info = gson.fromJson(reader, DownloadInfo.class);
                    MediaDownloadTask task = runningTask(info.mediaInfo.id);
                    // The running task's in-memory info is newer than the copy on disk.
                    if (task != null && task.getInfo() != null) {
                        info = task.getInfo();
                    } else if (task == null && info.status == 1) {
                        info.status = 2;
                    }
                    downloads.add(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(downloads, (a, b) -> Long.compare(a.downloadTime, b.downloadTime));
        return downloads;
    }

    /**
     * Starts the media's download, or resumes it from info when that is given. A download already
     * running only gets the new listener.
     */
    public synchronized void startDownload(GeneralMediaInfo mediaInfo, DownloadInfo info, DownloadListener listener) {
        MediaDownloadTask task = runningTask(mediaInfo.id);
        if (task == null) {
            task = new MediaDownloadTask(instance, mediaInfo, getMediaDir(mediaInfo.collection, mediaInfo.id));
            task.setInfo(info);
            // The task is registered before execute, so later calls for the same media find it and
            // do not start a second task.
            tasks.put(mediaInfo.id, task);
            task.setListener(listener);
            task.execute();
        } else {
            task.setListener(listener);
        }
    }

    public synchronized void pauseDownload(String mediaId) {
        MediaDownloadTask task = runningTask(mediaId);
        if (task != null) {
            task.cancel();
        }
    }

    /** Stops the download and removes its folder. */
    public synchronized void deleteDownload(DownloadInfo info) {
        pauseDownload(info.mediaInfo.id);
        // The entry is dropped at once, even while the cancelled task may still be winding down.
        tasks.remove(info.mediaInfo.id);
        delete(new File(info.path));
    }

    /**
     * Children are deleted first because File.delete fails on a folder that is not empty. Failures
     * are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Refreshes the saved downloads' media and expiry from the server (see DownloadQueue). */
    public DownloadQueue refreshDownloads(QueueListener listener) {
        // The queue works on the list exactly as getDownloads returns it at the moment of this
        // call.
        DownloadQueue queue = new DownloadQueue(instance, getDownloads());
        queue.setListener(listener);
        queue.run();
        return queue;
    }

    /** The saved thumbnail ("thumb.<type>") of a download, or null. */
    public File getThumbnailFile(DownloadInfo info) {
        // When several files match, this returns whichever listFiles gives first; that order is
        // not defined.
        File[] files = new File(info.path).listFiles((dir, name) -> name.startsWith("thumb."));
        return files != null && files.length > 0 ? files[0] : null;
    }

    /** The saved subtitles ("<name>.vtt") of a downloaded media. */
    public List<File> getSubtitleFiles(String collection, String mediaId) {
        List<File> subtitles = new LinkedList<>();
        // Returns an empty list when the media's folder does not exist.
        File[] files = getMediaDir(collection, mediaId).listFiles((dir, name) -> name.endsWith(".vtt"));
        if (files != null) {
            Collections.addAll(subtitles, files);
        }
        return subtitles;
    }
}

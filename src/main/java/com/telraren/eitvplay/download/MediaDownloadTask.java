/*
 * Downloads one media item into a directory on an AsyncTask background thread, recording progress
 * in a DownloadInfo that is saved through DownloadManager2. doInBackground picks a path by
 * mediaInfo.type. An "archive" is fetched as one file named from the id and the content subtype.
 * Any other item is an m3u8 playlist: its chunk URLs are fetched one by one, and the thumbnail,
 * subtitles, the playlist and an encrypted key file are written beside them. Both paths stream
 * bodies through saveResponse, which checks free space and records errors on info. cancel sets a
 * volatile flag that the loops poll. onPostExecute turns the result into status 3, 2 or 4 and
 * tells the listener.
 */
package com.telraren.eitvplay.download;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.Subtitle;
import com.telraren.eitvcloudapi.model.SubtitleList;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.downloads.exceptions.MissingChunkException;
import com.telraren.eitvplay.downloads.exceptions.NoSpaceLeftException;
import com.telraren.eitvplay.util.CryptoUtils;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MediaDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Null until one of the download paths builds it or setInfo supplies a saved one; saveResponse
     * and the progress callbacks dereference it.
     */
    private DownloadInfo info;
    private GeneralMediaInfo mediaInfo;
    /**
     * Every file is written inside this directory; saveResponse refuses names that resolve outside
     * it.
     */
    private File outputDir;
    private DownloadListener listener;
    /**
     * Volatile because cancel may run on another thread while the background loops read the flag;
     * onPostExecute clears it.
     */
    private volatile boolean cancelled;

    MediaDownloadTask(Instance instance, GeneralMediaInfo mediaInfo, File downloadsDir) {
        this.mediaInfo = mediaInfo;
        this.outputDir = downloadsDir;
    }

    @SuppressWarnings("deprecation")
    private void checkFreeSpace(long fileSize) throws NoSpaceLeftException {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long freeSpace;
        // Before API 18 StatFs offers only block counts, so free bytes are free blocks times block
        // size; blocks is a long, so the product is computed in long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeSpace = fs.getFreeBytes();
        } else {
            long blocks = fs.getFreeBlocks();
            freeSpace = blocks * fs.getBlockSize();
        }
        // Both sizes are truncated to whole mebibytes before comparing. A 5.9 MB file against 5.2
        // MB free compares 5 with 5 and passes. An unknown length of -1 truncates to 0 and always
        // passes.
        long availableMb = (long) (freeSpace / 1048576f);
        long fileSizeMb = (long) (fileSize / 1048576f);
        if (fileSizeMb > availableMb) {
            String error = EitvApplication.getInstance().getString(R.string.no_space_left);
            throw new NoSpaceLeftException(error);
        }
    }

    /**
     * Builds a fresh DownloadInfo, replacing any set through setInfo, and saves it with status 1.
     * It then fetches the thumbnail and GETs the collection/id/retrieve URL synchronously. Returns
     * FALSE when the directory can't be made, the item is expired, the content type is missing,
     * the save fails or anything throws; an exception's message is kept in currentError.
     */
    private Boolean downloadArchive() {
        try {

            if (!outputDir.exists() && !outputDir.mkdirs())
                return Boolean.FALSE;

            info = new DownloadInfo();
            info.mediaInfo = mediaInfo;
            info.downloadTime = System.currentTimeMillis();
            info.path = outputDir.toString();
            info.currentError = "";
            info.status = 1; // downloading
            updateExpiration(info.mediaInfo.tvod_subscription);

            // updateExpiration may have set status 5, in which case nothing is saved or fetched.
            if (info.status == 5) // expired
                return Boolean.FALSE;

            DownloadManager2.getInstance().saveDownloadInfo(info);

            if (listener != null)
                listener.onDownloadStarted(info);

            // A thumbnail with no content type throws, so the whole archive download ends in the
            // catch below.
            downloadThumbnail();

            String url = HttpRequester.SERVER_ADDR_HTTPS + mediaInfo.collection + "/" + mediaInfo.id + "/retrieve";
            Response response = HttpRequester.downloadFileSync(url);
            if (response.isSuccessful() && (response.body() instanceof ResponseBody)) {
                ResponseBody body = (ResponseBody) response.body();

                MediaType fileType = body.contentType();
                if (fileType == null)
                    return Boolean.FALSE;

                if (fileType.type() == null || fileType.type().isEmpty() ||
                        fileType.subtype() == null || fileType.subtype().isEmpty())
                    return Boolean.FALSE;

                info.mediaInfo.media_file_type = fileType.type();
                info.mediaInfo.media_file_sub_type = fileType.subtype();
                // The content subtype becomes the extension: id 42 served as video/mp4 is saved as
                // "42.mp4".
                String fileName = mediaInfo.id + "." + info.mediaInfo.media_file_sub_type;
                boolean success = saveResponse(body, fileName);
                // TRUE is returned once the file is saved, whether or not a listener is set.
                if (success) {
                    // Archives publish no progress; the percentage jumps to 100 only once the
                    // whole file is saved.
                    info.downloadedPercentage = 100;
                    return Boolean.TRUE;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            info.currentError = e.getMessage();
        }
        return Boolean.FALSE;
    }

    /**
     * Fetches each remaining chunk URL in order. A chunk is removed from info.chunks once it is
     * saved, and progress is published as a share of the whole. An unsuccessful HTTP response
     * neither throws nor removes the chunk, so it stays in the list and the loop moves on. A body
     * that is not fully saved throws MissingChunkException, and cancel throws InterruptedException
     * before the next chunk.
     */
    private void downloadChunks() throws MissingChunkException, IOException, InterruptedException {
        if (info == null)
            throw new NullPointerException("The DownloadInfo cannot be null!");

        int total = info.chunks.size();
        int downloaded = 0; // the number of chunks already downloaded
        // Restores the progress counter from the saved percentage. The saved chunks were already
        // dropped from the list, so the remaining ones are the rest of the whole. For example, 6
        // remaining at 40% make a whole of 10, 4 of them downloaded.
        if (info.downloadedPercentage > 0) {
            total = Math.round(total * 100f / (100 - info.downloadedPercentage));
            downloaded = total - info.chunks.size();
        }
        Iterator<String> it = info.chunks.iterator();

        while (it.hasNext()) {
            if (cancelled)
                throw new InterruptedException("The download was stoped!");

            String url = it.next();
            String[] split = url.split("account");
            // Keeps the part before the first "account" and the part after the last one, dropping
            // anything in between; a URL without "account" is kept whole. The same segment is
            // stripped from the playlist text in downloadPlaylist so the saved files match.
            String newUrl = split.length > 1 ? split[0] + "account" + split[split.length - 1] : url;

            Response response = HttpRequester.downloadFileSync(newUrl);
            if (response.isSuccessful() && (response.body() instanceof ResponseBody) && !cancelled) {
                // The file name is the text after the last '/' of the rewritten URL.
                File file = new File(newUrl);
                boolean success = saveResponse((ResponseBody) response.body(), file.getName());
                if (success) {
                    it.remove(); // Remove already downloaded chunks
                    // Integer arithmetic: the 4th chunk of 10 publishes 4 * 100 / 10 = 40.
                    // publishProgress hands the value to onProgressUpdate, which stores it on
                    // info.
                    publishProgress(++downloaded * 100 / total);
                } else throw new MissingChunkException(newUrl);
            }
        }
    }

    /**
     * Without an info supplied through setInfo, it requests download info for a quality: the
     * instance's configured resolution if mediaInfo.formats lists it, otherwise the last format.
     * Then it fills and saves info with status 1 and fetches the thumbnail and subtitles. Next it
     * writes the playlist and the encrypted key and downloads the chunks. Any exception, including
     * cancellation and a missing chunk, yields FALSE.
     */
    private Boolean downloadPlaylist() {
        try {
            if (info == null) {
                String quality = mediaInfo.formats.contains(EitvApplication.instanceInfo.app_download_resolution)
                        ? EitvApplication.instanceInfo.app_download_resolution
                        : mediaInfo.formats.getLast();
                Response response = HttpRequester.requestDownloadInfo(
                        mediaInfo.collection, mediaInfo.id, quality);

                if (!response.isSuccessful()) {
                    info.status = 4;
                    return Boolean.FALSE;
                }

                if (response.body() instanceof DownloadInfo) {
                    info = (DownloadInfo) response.body();
                    // A new download starts at 0, so downloadChunks counts the total from the list
                    // size alone.
                    info.downloadedPercentage = 0;
                }
            }

            // Removes from the playlist text the "/account" segment found in the first chunk URL:
            // the text after its last "account", cut at the first "format". The playlist entries
            // then match the rewritten chunk URLs. replaceAll reads that pattern as a regular
            // expression.
            if (info.playlist.contains("account")) {
                String chunk = info.chunks.iterator().next();
                String[] split = chunk.split("account");
                String account = split[split.length - 1];
                String[] splitFormat = account.split("format");
                String accountPattern = "/account" + splitFormat[0];

                String playlist = info.playlist.replaceAll(accountPattern, "");
                info.playlist = playlist;
            }

            if (!outputDir.exists() && !outputDir.mkdirs())
                return Boolean.FALSE;

            // A resumed info that is already complete returns TRUE before any of its fields are
            // reset.
            if (info.downloadedPercentage >= 100)
                return Boolean.TRUE;

            // These fields are reset on every start, including a resume, so downloadTime and the
            // expiration are renewed each time.
            info.mediaInfo = mediaInfo;
            info.downloadTime = System.currentTimeMillis();
            info.path = outputDir.toString();
            info.currentError = "";
            info.status = 1; // downloading
            updateExpiration(info.mediaInfo.tvod_subscription);

            if (info.status == 5) // expired
                return Boolean.FALSE;

            DownloadManager2.getInstance().saveDownloadInfo(info);

            if (listener != null) listener.onDownloadStarted(info);

            downloadThumbnail();

            // Subtitle failures are ignored; each subtitle that downloads is saved as its name
            // plus ".vtt".
            Response subtitlesResponse = HttpRequester.requestSubtitlesListSync(mediaInfo.collection, mediaInfo.id);
            if (subtitlesResponse.isSuccessful()) {
                SubtitleList subtitleList = (SubtitleList) subtitlesResponse.body();
                if (subtitleList.subtitles != null) {
                    for (Subtitle subtitle: subtitleList.subtitles) {
                        if (cancelled) break;

                        Response subDownloadResponse = HttpRequester.downloadFileSync(subtitle.url);
                        if (subDownloadResponse.isSuccessful() && (subDownloadResponse.body() instanceof ResponseBody)) {
                            saveResponse((ResponseBody) subDownloadResponse.body(), subtitle.name + ".vtt");
                        }
                    }
                }
            }

            // Cancel during the subtitle loop is saved as stopped (2) before any chunk is fetched.
            if (cancelled) {
                info.status = 2; // stopped
                DownloadManager2.getInstance().saveDownloadInfo(info);
                return Boolean.FALSE;
            }

            // Both files are rewritten on every start. The playlist is written as plain bytes in
            // the platform's default charset, and the key is encrypted first.
            writeFile(outputDir, "playlist.m3u8", info.playlist, false);
            writeFile(outputDir, "key.txt", info.key, true);

            downloadChunks();

            if (info != null) {
                // TRUE only if every chunk was removed. Chunks whose responses were unsuccessful
                // stay in the list, giving FALSE and a failed status that a later resume can
                // continue.
                if (info.chunks.size() == 0){
                    return Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    /**
     * Saves the thumbnail as "thumb." plus its content subtype. An unsuccessful response is
     * ignored, but a missing content type throws and aborts the caller's download.
     */
    private void downloadThumbnail() throws IOException, NoSuchFieldException {
        String fullThumbUrl = HttpRequester.getThumbnailUrl(mediaInfo.thumb_url);
        Response response = HttpRequester.downloadFileSync(fullThumbUrl);
        if (response.isSuccessful() && (response.body() instanceof ResponseBody)) {
            ResponseBody body = (ResponseBody) response.body();
            MediaType fileType = body.contentType();
            if (fileType == null)
                throw new NoSuchFieldException("Cannot determine the thumb file type!");
            saveResponse(body, "thumb." + fileType.subtype());
        }
    }

    /**
     * The parameter is the subscription, while this.info is the download being set up. For a
     * rental, the expiration is the parsed period end and the item is marked 5 only if that has
     * passed and the user is not tvod_user. Otherwise the expiration is today's local midnight
     * plus app_download_expiration days. With 0 days that midnight has already passed, so the item
     * is marked 5.
     */
    private void updateExpiration(SubscriptionInfo info) {
        if (info != null && info.duration.equals("rental")) {
            String dateToParse = info.current_period_end;
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date dueDate = format.parse(dateToParse);
                this.info.expirationDate = dueDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                // An end date that cannot be parsed becomes two days in the past.
                this.info.expirationDate = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(2, TimeUnit.DAYS);
            }
            if (this.info.expirationDate < System.currentTimeMillis() && !this.info.mediaInfo.tvod_user)
                this.info.status = 5;
        } else {
            // Formatting today and parsing it back drops the time of day; if that fails, today
            // keeps the current time.
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date today = new Date(System.currentTimeMillis());
            try {
                String todayString = format.format(today);
                today = format.parse(todayString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int days = EitvApplication.instanceInfo.app_download_expiration;
            this.info.expirationDate = today.getTime() + TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
            if (this.info.expirationDate < System.currentTimeMillis())
                this.info.status = 5;
        }
    }

    /**
     * Replaces any file of that name with the content. When encrypt is set, the bytes come from
     * CryptoUtils.encrypt; otherwise they are the default-charset bytes. The stream is flushed and
     * closed on both the normal and the failing path, and the exception is rethrown.
     */
    private void writeFile(File dir, String fileName, String content, boolean encrypt) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        File file = new File(dir, fileName);
        OutputStream os = new FileOutputStream(file);
        try {
            if (encrypt) {
                byte[] encrypted = CryptoUtils.encrypt(content, "YOUR_ENCRYPT_KEY");
                os.write(encrypted);
            } else {
                byte[] bytes = content.getBytes();
                os.write(bytes);
            }
        } catch (Exception e) {
            os.flush();
            os.close();
            throw e;
        }
        os.flush();
        os.close();
    }

    /** Try to download the response content and save it under the given file name in the
     * output directory. In case of failure return false to the caller, true otherwise. */
    private boolean saveResponse(ResponseBody  body, String name) {
        try {
            // Target file
            File newFile = new File(outputDir + File.separator + name);
            // Canonical paths resolve ".." and links, so a name like "../x" that lands outside
            // outputDir is refused. The trailing separator keeps a sibling directory that shares
            // the prefix from matching.
            String basePath = outputDir.getCanonicalPath() + File.separator;
            if (!newFile.getCanonicalPath().startsWith(basePath))
                throw new IOException("Invalid file name: " + name);
            OutputStream os = null;
            InputStream is = null;

            try {
                byte data[] = new byte[4096];
                long total = 0; // the number of bytes written so far
                int count;
                // contentLength is -1 when unknown. Then the free-space check passes and the
                // short-read test below can never fail, so any amount read counts as success.
                long fileSize = body.contentLength();
                checkFreeSpace(fileSize);
                is = body.byteStream();
                os = new FileOutputStream(newFile);
                // A cancel stops the copy early, and the byte count that falls short then makes
                // the method return false.
                while (!cancelled && (count = is.read(data)) != -1) {
                    total += count;
                    os.write(data, 0, count);
                }
                os.flush();

                // A short copy, for example 3,000,000 of 5,000,000 bytes, returns false and leaves
                // the partial file on disk.
                if (total < fileSize) {
                    Log.d("MediaDownloadTask", "ERROR: file size processed: " + total + " of " + fileSize);
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Errors such as NoSpaceLeftException are recorded on info, which both download
                // paths set before calling this method.
                info.currentError = e.getMessage();
            } finally {
                // An exception while closing goes to the outer catch, which also returns false.
                if (is != null) is.close();
                if (os != null) os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            info.currentError = e.getMessage();
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (mediaInfo.type.equals("archive")) {
            return downloadArchive();
        }
        return downloadPlaylist();
    }

    public DownloadInfo getInfo() {
        return info;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            if (info != null)
                info.status = 3; // finished
            if (listener != null)
                listener.onDownloadFinished(info);

            DownloadManager2.getInstance().finishDownload(mediaInfo.id);

        } else {
            if (cancelled) {
                if (info != null)
                    info.status = 2; // stopped
                if (listener != null)
                    listener.onDownloadPaused(info);

            } else {
                // An item already marked expired (5) keeps that status rather than being relabeled
                // as failed.
                if (info != null && info.status != 5)
                    info.status = 4; // failed
                if (listener != null)
                    listener.onDownloadFailed(info);
            }
        }
        cancelled = false;
        try {
            DownloadManager2.getInstance().saveDownloadInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
            if (info != null)
                info.currentError = e.getMessage();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progress != null && progress.length > 0) {
            int value = progress[0];
            Log.d("MediaDownloadTask", "onProgressUpdate: " + value + "%");
            info.downloadedPercentage = value;
            if (listener != null)
                listener.onDownloadProgress(info);
        }
    }

    /**
     * Call before the task starts to resume a saved playlist download; the archive path replaces
     * whatever is set here.
     */
    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets the flag. The loops notice it at their next check, and onPostExecute then records
     * the stopped status.
     */
    void cancel() {
        cancelled = true;
    }
}

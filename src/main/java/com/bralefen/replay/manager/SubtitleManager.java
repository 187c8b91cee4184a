/*
 * Feeds replay chat messages to the event bus in step with a playback clock. An index file is
 * fetched from baseUrl into a per-subtitle folder, checked for its index_start and index_end
 * marker lines, and parsed into indexQueue. The entry at the target time names the first chat file
 * to fetch, and each finished chat download is parsed into chatQueue and starts the next download
 * until MAX_QUEUE_SIZE is reached. A ParseJob on a Timer advances its own clock about once a
 * second, takes due chats through pollChats and posts each one. Callers must call setRunning(true)
 * before startParsing and setPaused(false) for chats to flow.
 */
package com.bralefen.replay.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

public class SubtitleManager {
    private final String tag = SubtitleManager.class.getSimpleName();
    /**
     * pollChats only looks at the head, so chats leave in file order and a later-timed chat at the
     * front holds back earlier ones behind it.
     */
    private LinkedBlockingDeque<BaseChat> chatQueue;         // Thread safe comment queue
    /**
     * Entries are polled from the front as their chat files are fetched, so indexCount minus the
     * remaining size is the 1-based position of the entry just taken.
     */
    private LinkedBlockingDeque<IndexBean> indexQueue;       // Thread safe index queue
    public static final int TYPE_INDEX = 1;
    public static final int TYPE_CHAT = 2;
    /**
     * Once a parse leaves chatQueue at or above this size, chained downloads stop and queueFull is
     * set; pollChats restarts them after the queue drains below it.
     */
    public static final int MAX_QUEUE_SIZE = 5000;       // The maximum size of chat queue.
    private String baseUrl;  // The url for downloading the subtitle index file.
    private ParseJob parseJob;
    private Timer timer;
    private HttpTask downloadTask;
    private String baseDir = null;
    private String subtitleName;
    /**
     * Number of entries the latest loadIndexEntry parsed from the index file.
     */
    private int indexCount = 0;
    /**
     * startTime of the first index entry, updated only until the first chat has fixed timeOffset.
     */
    private int baseTime;
    private long timeOffset; // Offset between the chat timestamps and the start time of the first index entry.

    /**
     * Set when a chained download stops because chatQueue reached MAX_QUEUE_SIZE; nothing in this
     * class clears it again.
     */
    private boolean queueFull = false;
    /**
     * Starts false, so ParseJob's loop exits at once unless setRunning(true) came before
     * startParsing.
     */
    private boolean isRunning = false;
    /**
     * Starts true, so no chats are posted until setPaused(false).
     */
    private boolean isPaused = true;
    /**
     * Lets only the first parsed chat set timeOffset and stops baseTime from changing after that.
     */
    private boolean isOffsetSet = false;
    /**
     * Limits pollChats to one resume download per full-queue stop: cleared when it starts one, set
     * again when a chain next stops at the limit.
     */
    private boolean startDownloading = true;

    /**
     * Acts as a generation stamp: every download carries the time its chain started, and a chain
     * started before this stamp discards its results.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    /**
     * Index download starts on a background thread through prepareSubtitle; nothing is fetched if
     * subtitleName is empty or no base directory can be chosen.
     */
    public SubtitleManager(Context context, String subtitleName, String baseUrl) {
        this.baseUrl = baseUrl;
        chatQueue = new LinkedBlockingDeque<>();
        indexQueue = new LinkedBlockingDeque<>();
        prepareSubtitle(context, subtitleName);
    }

    private long getLastUpdateTime() {
        return lastUpdateTime;
    }

    private void setLastUpdateTime(long updateTime) {
        this.lastUpdateTime = updateTime;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public boolean isPaused() {
        return isPaused;
    }

    private int getChatQueueSize() {
        return chatQueue.size();
    }

    /**
     * Any folder left from an earlier run of the same subtitle is deleted and recreated, so old
     * chat files cannot mix in. The download gets timeOffset, still 0 at this point, so the first
     * entry whose time is at least 0 is loaded.
     */
    private void prepareSubtitle(final Context context, final String subtitleName) {
        if (TextUtils.isEmpty(subtitleName)) return;
        initBaseDir(context); // This operation is time consuming.
        if (TextUtils.isEmpty(baseDir)) return;
        this.subtitleName = subtitleName;
        if (new File(baseDir + subtitleName + "/").exists()){
            deleteFile(baseDir + subtitleName + "/");
        }
        FileUtils.createFolder(baseDir + subtitleName + "/"); // To create the sub folder
        new Thread("SubtitleManager-init") {
            @Override
            public void run() {
                downloadIndexFile(baseUrl, baseDir, subtitleName, timeOffset);
            }
        }.start();
    }

    /**
     * Timer.schedule with delay 0 runs the task once, and the task loops by itself until stopped,
     * so one Timer thread hosts the whole playback loop. A cancelled TimerTask or Timer cannot be
     * scheduled again, which is why reset sets both to null.
     */
    public void startParsing() {
        if (parseJob == null) {
            parseJob = new ParseJob(timeOffset);
        }
        if (timer == null) {
            timer = new Timer();
            if (timer != null) {
                timer.schedule(parseJob, 0);
            }
        }
    }

    /**
     * Requires startParsing to have run, since parseJob is used without a null check. The parse
     * clock gets the bare playback time while the lookup gets it shifted by timeOffset, which
     * loadIndexEntry removes again before comparing index times.
     */
    public void seekTo(long targetTime) {
        final long theTargetTime = targetTime + timeOffset;
        parseJob.setCurrentTime(targetTime);
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        new Thread("SubtitleManager-jumpTime") {
            @Override
            public void run() {
                deleteFile(baseDir + subtitleName + "/" + "sub" + "/");
                // Restamping makes any download response already on its way discard itself.
                setLastUpdateTime(System.currentTimeMillis());
                // Fresh queues drop everything buffered for the old position.
                chatQueue = new LinkedBlockingDeque<BaseChat>();
                indexQueue = new LinkedBlockingDeque<IndexBean>();
                // When the index is already on disk only the entry lookup runs again; otherwise
                // the index is fetched anew.
                if (new File(baseDir + subtitleName + "/" + subtitleName + "_" + "index.txt").exists()){
                    loadIndexEntry(baseDir, subtitleName, theTargetTime);
                } else {
                    downloadIndexFile(baseUrl, baseDir, subtitleName, theTargetTime);
                }
            }
        }.start();
    }

    /**
     * Parses the whole index into indexQueue, skips entries whose time is below the target minus
     * the offset, and downloads the chat file of the first remaining entry. Example: entries at 0,
     * 60 and 120 with target 70 drop 0 and 60 and pick 120; indexCount 3 minus 0 left gives
     * indexIdx 3, so the file is saved as name_3.txt. If every entry is earlier, nothing is
     * downloaded.
     */
    private void loadIndexEntry(String baseDir, String subtitleName, long targetTime) {
        String indexName = baseDir + subtitleName + "/" + subtitleName + "_" + "index.txt";
        long theTargetTime = targetTime - timeOffset;
        if (TextUtils.isEmpty(baseDir) || TextUtils.isEmpty(subtitleName)) return;
        parseFile(indexName, TYPE_INDEX, getLastUpdateTime());
        indexCount = indexQueue.size();
        IndexBean theBean = indexQueue.poll();
        if (theBean == null) return;
        // baseTime comes from the first entry in the file, before any skipping.
        if (!isOffsetSet) {
            baseTime = theBean.startTime;
        }
        while (theBean != null) {
            if (theBean.time < theTargetTime) {
                theBean = indexQueue.poll();
            } else {
                break;
            }
        }
        int indexIdx = indexCount - indexQueue.size();
        if (theBean != null){
            downloadChatFile(theBean.url, this.baseDir + subtitleName + "/sub/" + subtitleName + "_" + indexIdx + ".txt", System.currentTimeMillis(), targetTime);
        }
    }

    /**
     * Adds timeOffset to turn playback time into chat time, then drops stale chats and returns the
     * due ones, all taken from the head.
     */
    public LinkedList<BaseChat> pollChats(long theCurrentTime) {
        final long currentTime = theCurrentTime + timeOffset;
        LinkedList<BaseChat> ret = new LinkedList<BaseChat>();

        if (chatQueue.isEmpty() || getChatQueueSize() == 0) return ret;

        // Example at chat time 100 with queued times 97, 98, 99 and 101: 97 and 98 are dropped, 99
        // stops this loop, the next loop returns 99, and 101 stays queued.
        while (chatQueue.peek() != null && chatQueue.peek().time + 2 <= currentTime) { // Discard the message that delays more than 2s.
            chatQueue.poll();
        }

        while (chatQueue.peek() != null && chatQueue.peek().time <= currentTime) {
            ret.add(chatQueue.poll());
            // Returning as soon as the queue empties skips the resume check below for this call.
            if (getChatQueueSize() == 0) return ret;
        }

        // Restarts a chain stopped by a full queue, numbering the entry as loadIndexEntry does;
        // the new chain is stamped now, so only a later seek invalidates it.
        if (queueFull && getChatQueueSize() < MAX_QUEUE_SIZE && startDownloading){
            IndexBean theBean = indexQueue.poll();
            int indexIdx = indexCount - indexQueue.size();
            if (theBean != null) {
                downloadChatFile(theBean.url, baseDir + subtitleName + "/sub/" + subtitleName + "_" + indexIdx + ".txt", System.currentTimeMillis(), currentTime);
                startDownloading = false;
            }
        }
        return ret;
    }

    /**
     * Holds the playback clock that drives pollChats: an idle pass of about a second adds 1 unless
     * paused, and a paused pass with chats waiting leaves it unchanged.
     */
    class ParseJob extends TimerTask {
        private long currentTime;
        /**
         * Set by cancel because TimerTask.cancel alone does not stop a run already in progress;
         * the loop checks it on every pass.
         */
        private boolean running2 = false;

        ParseJob(long currentTime) {
            this.currentTime = currentTime;
        }

        public void setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public boolean cancel() {
            running2 = true;
            return super.cancel();
        }

        @Override
        public void run() {
            consumeChats();
        }

        private void consumeChats() {
            while (isRunning && !running2) {
                try {
                    if (chatQueue.isEmpty()) {
                        Thread.sleep(1000); // Waiting a second, if the chat queue is empty.
                        if (!isPaused) {
                            currentTime = currentTime + 1;
                        }
                        continue;
                    }
                    if (isPaused) {
                        Thread.sleep(1000);
                        continue;
                    }
                    LinkedList<BaseChat> chats = pollChats(currentTime);
                    if (chats.isEmpty()) {
                        Thread.sleep(1000); // Waiting a second, if the chat queue does not match any messages.
                        currentTime = currentTime + 1;
                        continue;
                    }
                    // After posting, the loop goes round at once without sleeping or advancing the
                    // clock; the next pass finds nothing due and advances it.
                    while (!chats.isEmpty()) {
                        BaseChat theChat = chats.poll();
                        LivingLog.e(tag, "currentTime = " + currentTime);
                        LivingLog.e(tag, "name = " + Thread.currentThread().getName());
                        EventBusManager.getInstance().getEventBus().post(theChat);
                    }
                } catch (Exception e) {
                    try {
                        Thread.sleep(1000); // Just ignore the exception
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } // Just ignore the exception
            }
        }
    }

    private void deleteFile(String path) {
        FileUtils.delete(path);
    }

    /**
     * Stops parsing, cancels the current download and deletes this subtitle's folder; a later
     * startParsing builds a new ParseJob and Timer. isRunning, isPaused and lastUpdateTime keep
     * their values.
     */
    public void reset() {
        chatQueue.clear();
        indexQueue.clear();
        if (parseJob != null) {
            parseJob.cancel();
            parseJob = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        deleteFile(baseDir + subtitleName);
    }

    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    public void restart(){
        // seekTo adds timeOffset and loadIndexEntry subtracts it, so this loads from the first
        // entry whose time is at least 0.
        seekTo(0);
    }

    /**
     * Synchronized on the manager, so calls from the seek thread and from download callbacks never
     * interleave. An index line needs exactly three comma-separated fields, startTime, time and
     * url, so a url holding a comma gets the line skipped; a non-numeric number throws
     * NumberFormatException, which neither catch handles. Chat lines that ChatFactory returns null
     * for are skipped.
     */
    synchronized private void parseFile(String fileName, int type, long updateTime) {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        String line;
        try {
            fis = new FileInputStream(fileName);
            isr = new InputStreamReader(fis);
            reader = new BufferedReader(isr);
            while ((line = reader.readLine()) != null) {
                if (type == TYPE_INDEX) {
                    if (line.equals("index_start")) continue;
                    if (line.equals("index_end")) continue;
                    String[] dataArray = line.split(",");  // The first data is start time, the second one is current time, the last one is url.
                    if (dataArray == null || dataArray.length != 3) continue;
                    int startTime = Integer.valueOf(dataArray[0]);
                    int time = Integer.valueOf(dataArray[1]);
                    String url = dataArray[2];
                    indexQueue.offer(new IndexBean(startTime, time, url));
                }
                if (type == TYPE_CHAT) {
                    BaseChat baseChat = ChatFactory.fromJson(line);
                    if (baseChat != null) {
                        if (!isOffsetSet) {
                            // Example: a first index startTime of 1000 and a first chat time of
                            // 1600 give timeOffset 600, so playback time 30 is matched against
                            // chat time 630.
                            timeOffset = baseChat.time - baseTime;
                            isOffsetSet = true;
                        }
                        // updateTime is the target in chat time, so chats before the seek point
                        // are never queued.
                        if (baseChat.time >= updateTime) { // We should make sure that the updating time is after current time.
                            chatQueue.offer(baseChat);
                        }
                    }
                    continue;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (isr != null) {
                    isr.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers readable and writable external storage, then the app's files dir, then a fixed path,
     * adding a separator only when the path lacks a trailing slash. Anything already in the base
     * directory is deleted on every call, so each new manager removes the files of all earlier
     * subtitles.
     */
    private void initBaseDir(Context context) {
        if (baseDir == null) {
            try {
                File externalDir = Environment.getExternalStorageDirectory();
                if (externalDir.exists() && externalDir.canRead() && externalDir.canWrite()) {
                    if (externalDir.getAbsolutePath().endsWith("/")) {
                        baseDir = externalDir.getAbsolutePath() + "hualian/subtitle/";
                    } else {
                        baseDir = externalDir.getAbsolutePath() + File.separator + "hualian/subtitle/";
                    }
                }
            } catch (Exception e) {
            }
            // Also reached when external storage threw, since the empty catch leaves baseDir null.
            if (baseDir == null) {
                if (context != null) {
                    File fileDir = context.getFilesDir();
                    if (fileDir.getAbsolutePath().endsWith("/")) {
                        baseDir = fileDir.getAbsolutePath() + "hualian/subtitle/";
                    } else {
                        baseDir = fileDir.getAbsolutePath() + File.separator + "hualian/subtitle/";
                    }
                } else {
                    baseDir = "/sdcard/hualian/subtitle/";
                }
            }
        }
        File dir = new File(baseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            deleteFile(baseDir);
            dir.mkdirs();
        }
    }

    /**
     * startTime is the stamp of the chain and is passed unchanged to each follow-up download, so
     * one seek invalidates the whole chain, both before a request and when its response arrives.
     * targetTime is the chat-time cut-off given to parseFile. downloadTask keeps only the latest
     * request, so a cancel reaches that one.
     */
    private void downloadChatFile(final String url, final String name, final long startTime, final long targetTime) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim()) || TextUtils.isEmpty(name) || startTime < getLastUpdateTime()) {
            return;
        }
        HttpListener<File> mListener = new HttpListener<File>() {

            @Override
            public void onResponse(File result) {
                if (startTime < getLastUpdateTime()) {
                    LivingLog.d("SubtitleDebug", "read file failure! not fresh!" + targetTime);
                    return;
                } else {
                    parseFile(name, TYPE_CHAT, targetTime);
                    // Each finished file pulls in the next index entry until chatQueue reaches
                    // MAX_QUEUE_SIZE.
                    if (getChatQueueSize() < MAX_QUEUE_SIZE) {
                        IndexBean theBean = indexQueue.poll();
                        int indexIdx = indexCount - indexQueue.size();
                        if (theBean != null) {
                            downloadChatFile(theBean.url, baseDir + subtitleName + "/sub/" + subtitleName + "_" + indexIdx + ".txt", startTime, targetTime);
                        }
                    } else {
                        // Stops the chain and lets pollChats restart it once consumers drain the
                        // queue below the limit.
                        queueFull = true;
                        startDownloading = true;
                    }
                }

            }

            @Override
            public void onFailure(HttpError error) {
                Log.d("SubtitleDebug", "e = " + error.toString());
                LivingLog.log("SubtitleDebug", "Downloading subtitle Http request failure!");
                // Removes the partial file; no follow-up download starts, so the chain ends here.
                deleteFile(name);
            }
        };

        DownloadFileRequest rq = new DownloadFileRequest(url, mListener) {
            @Override
            public File getFile() {
                return new File(name);
            }

            @Override
            public void onDownloadProgress(long current, long total, boolean isCancelable) {

            }
        };
        downloadTask = HttpClient.execute(rq);
    }

    /**
     * Saves the index as subtitleName_index.txt inside the subtitle folder and checks it before
     * any entry is used. A failure deletes the file, so a later seekTo downloads it again.
     */
    private void downloadIndexFile(final String baseUrl, final String baseDir, final String subtitleName, final long targetTime) {
        final String indexName = baseDir + subtitleName + "/" + subtitleName + "_" + "index.txt";

        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(indexName) || TextUtils.isEmpty(baseUrl.trim()))
            return;

        HttpListener<File> mListener = new HttpListener<File>() {

            @Override
            public void onResponse(File result) {
                verifyIndexFile(indexName, baseDir, targetTime);
            }

            @Override
            public void onFailure(HttpError error) {
                LivingLog.log("SubtitleDebug", "Downloading subtitle index Http request failure!");
                deleteFile(indexName);
            }
        };

        DownloadFileRequest rq = new DownloadFileRequest(baseUrl, mListener) {
            @Override
            public File getFile() {
                return new File(indexName);
            }

            @Override
            public void onDownloadProgress(long current, long total, boolean isCancelable) {

            }
        };
        downloadTask = HttpClient.execute(rq);
    }

    /**
     * Accepts the file only when its first line is exactly index_start and its last line starts
     * with index_end, which rejects truncated downloads. Either failure deletes the baseDir passed
     * in, which is the whole base directory and not just this index.
     */
    private void verifyIndexFile(String indexName, String baseDir, long targetTime) {
        RandomAccessFile randomFile = null;
        try {
            long fileSize;
            byte[] head;
            long endCursor;
            randomFile = new RandomAccessFile(indexName, "r");
            fileSize = randomFile.length();
            // An empty file goes to the FileNotFoundException handler, the same as a missing one.
            if (fileSize == 0) {
                throw new FileNotFoundException();
            }
            long startCursor = 0L;
            // Scans forward from byte 1 for the first newline, so the head covers bytes 0 to
            // startCursor minus 1; for index_start followed by a newline, the newline is byte 11
            // and the head is those 11 letters.
            while ((endCursor = fileSize - 1) > startCursor) {
                randomFile.seek(++startCursor);
                if (randomFile.readByte() == '\n') {
                    break;
                }
            }
            // No line break found: the head is the whole file.
            endCursor = startCursor == endCursor ? fileSize : startCursor;
            randomFile.seek(0L);
            head = new byte[(int) endCursor];
            randomFile.read(head);

            if (!(new String(head).equals("index_start"))) {
                LivingLog.d("SubtitleDebug", "Checking head failure, head:" + new String(head));
                randomFile.close();
                deleteFile(baseDir);
                return;
            }
            // Scans backward from fileSize minus 2, so a newline ending the file is skipped;
            // readByte leaves the pointer just past the newline found, where the tail read starts.
            endCursor = fileSize - 1;
            while (0 < endCursor) {
                randomFile.seek(--endCursor);
                if (randomFile.readByte() == '\n') {
                    break;
                }
            }
            // With no earlier newline the whole file is read as the tail.
            if (0 == endCursor) {
                randomFile.seek(0L); // It means the file has only one line...
            }
            // The array is one byte longer than the bytes left after the newline, and startsWith
            // ignores the unfilled zero. Example: index_start, a,b,c and index_end, each ending in
            // a newline (28 bytes), stop the scan at byte 17; the read starts at 18 and yields
            // index_end, its newline and one zero byte.
            byte[] tail = new byte[(int) (fileSize - endCursor)];
            randomFile.read(tail);
            if (!(new String(tail).startsWith("index_end"))) {
                LivingLog.d("SubtitleDebug", "Checking tail failure, tail:" + new String(tail));
                randomFile.close();
                deleteFile(baseDir);
                return;

            }
            randomFile.close();
            if (new File(this.baseDir + subtitleName + "/" + subtitleName + "_" + "index.txt").exists()){
                loadIndexEntry(this.baseDir, subtitleName, targetTime);
            }

        } catch (FileNotFoundException e) {
            LivingLog.log("SubtitleDebug", "File does not exist!");
            e.printStackTrace();
        } catch (IOException e) {
            LivingLog.log("SubtitleDebug", "Downloading main subtitle file not complete!!");
            e.printStackTrace();
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One index line: startTime can set baseTime, time is compared against seek targets, and url
     * is where the chat file is downloaded from.
     */
    class IndexBean {
        int startTime;
        int length;
        int time;
        String url;

        IndexBean(int startTime, int time, String url) {
            this.startTime = startTime;
            this.time = time;
            this.url = url;
        }
    }
}

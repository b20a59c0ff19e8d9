/*
 * Downloads URLs to files in the app cache folder or the external download folder and returns the
 * saved path, or null on failure. Each download writes to a sibling file with the .dm.ing suffix
 * and renames it into place after the copy loop, so the final path existing means a finished file.
 * A second caller uses the same suffix to wait for a download already in progress. All state is
 * static: init must run first to set the two directories, and every download draws from the same
 * token counters through the synchronized throttle, so together they stay near 2 MiB per second.
 * Files in both folders can be pruned by age.
 */
package app.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * @which 下载文件并返回存储后的文件路径;<br/>
 * 1.如果文件已存在(并且没有在下载中),则直接返回文件路径,不会下载<br/>
 * 2.下载目录,默认为getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/DM/"<br/>
 * 3.如果需要重新下载,删除文件,删除.ing文件<br/>
 * 4.未指定文件名时,文件名为文件URL的sha1值<br/>
 * 5.如果同一文件正在下载,检查没有更新了就重新下载<br/>
 * 6.支持限速，最大速度约为2M/s（2048kb/s）
 */
public class DownloadManager {
    public interface DownloadListener {
        void onProgress(int progress);
    }

    /**
     * Empty until init runs; before that, save paths are relative to the process working
     * directory.
     */
    public static String externalDir = "";
    public static String cacheDir = "";

    public static final int CONNECT_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 5000;
    public static final String TEMP_SUFFIX = ".dm.ing";
    public static final String TAG = "DownloadManager";

    /**
     * 是否开启日志
     */
    public static boolean logEnabled = true;

    public static final long TOKENS_PER_SECOND = 2048 * 1024; // 2048K (每秒补充的令牌数)
    public static final int MAX_BLOCK = 1024; // 1024 (单次读取上限)
    /**
     * Remaining byte budget for the current one-second window. It starts at zero and can go
     * negative, because throttle grants at least one byte even when no tokens are left.
     */
    public static long tokens;
    public static long lastRefillTime = System.currentTimeMillis(); // 时点

    /**
     * 初始化需要缓存文件的目录
     *
     * @param context Contex
     */
    public static void init(Context context) {
        // Both paths end with a slash because callers append file names directly.
        externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/DM/";//SD卡目录
        cacheDir = context.getCacheDir().getPath() + "/DM/";//应用自带缓存目录
    }

    /**
     * 缓存文件是否存在
     *
     * @param path 缓存目录下的文件名
     * @return true:存在，false:不存在
     */
    public static boolean existsInCache(String path) {
        String filepath = cacheDir + path;                 //缓存路径（重要）
        File file = new File(filepath);
        if (file.exists()) {                            //判断文件是否存在
            return true;
        } else {
            return false;
        }
    }
    /**
     * 获取SD缓存路径
     *
     * @return SD缓存目录
     */
    public static String getExternalDir(){
        return externalDir;
    }

    /**
     * 获取缓存路径
     *
     * @return 应用缓存目录
     */
    public static String getCacheDir(){
        return cacheDir;
    }

    public static void logError(String log) {
        if (logEnabled) {
            Log.e(TAG, "\n" + log);
        }
    }

    public static void logInfo(String log) {
        if (logEnabled) {
            Log.i(TAG, "\n" + log);
        }
    }

    /**
     * 限速，返回可传输的数据块(data-block)
     * @param count 需要下载的数据块
     * @return int 返回可下载的数据块
     */
    public static synchronized int throttle(int count) {
        // Once more than a second has passed since the last refill, tokens are reset rather than
        // added to, so unused budget does not carry over.
        if ((System.currentTimeMillis() - lastRefillTime) > 1000) { // 每秒补充令牌
            lastRefillTime = System.currentTimeMillis();
            tokens = TOKENS_PER_SECOND;
        }

        // count is the number of bytes still expected. Example with a fresh window of 2097152
        // tokens: count 5000000 gives tokens/2 = 1048576, which is not above count and not below
        // the 209715 floor, so permits becomes 1048576 and is then capped to 1024. Count 500
        // leaves permits at 500. When the content length is unknown, count is negative, the branch
        // is skipped, and the clamp below turns it into 1.
        int permits = count;
        if (tokens > 0) {
            if (tokens / 2 <= count) {
                if (TOKENS_PER_SECOND / 10 > tokens) {
                    permits = (int) tokens;
                } else if (tokens / 2 >= count) {
                    // Given the enclosing test, this is reached only when tokens/2 equals count
                    // exactly.
                    permits = 1;
                } else {
                    permits = (int) (tokens / 2);
                }
            }
        } else {
            permits = 1;
        }

        // The result always lies between 1 and 1024, which is a valid length for the 1024-byte
        // read buffer in downloadFile.
        if (permits > MAX_BLOCK) { // 最大1024字节
            permits = MAX_BLOCK;
        } else if (permits <= 0) permits = 1;

        tokens -= permits; // 减少令牌数量
        return permits;
    }

    /**
     * 下载目录由ontext .getExternalFilesDir()，文件名称由url生成sha1
     * @param urlStr 下载文件url
     * @param isForcibly 下载过了重新下载
     * @param listener Download监听器
     * @return 下载完成后的文件路径
     */
    public static String downloadByUrl(String urlStr, boolean isForcibly, DownloadListener listener) {
        //SD卡缓存目录(使用)
        return downloadFile(urlStr, externalDir + sha1Hex(urlStr) + ".a", isForcibly, listener);

    }

    /**
     * 下载目录由ontext .getExternalFilesDir()，文件名称由参数指定
     * @param urlStr 下载文件url
     * @param filename 保存的文件名
     * @param isForcibly 下载过了重新下载
     * @param listener Download监听器
     * @return 下载完成后的文件路径
     */
    public static String downloadToExternalNamed(String urlStr, String filename, boolean isForcibly, DownloadListener listener) {
        //SD卡缓存目录(使用)
        return downloadFile(urlStr, externalDir +filename , isForcibly, listener);

    }

    public static String downloadToCacheNamed(String urlStr, String filename, boolean isForcibly, DownloadListener listener) {
        //应用缓存目录
        return downloadFile(urlStr, cacheDir +filename , isForcibly, listener);

    }

    /**
     *
     * @param urlStr 下载文件url
     * @param isForcibly 下载过了重新下载
     * @param listener Download监听器
     * @return 下载完成后的文件路径
     */
    public static String downloadToCache(String urlStr, boolean isForcibly, DownloadListener listener) {
        return downloadFile(urlStr, cacheDir + sha1Hex(urlStr) + ".a", isForcibly, listener);
    }

    /**
     *
     * @param urlStr 下载文件url
     * @param savePath 下载目录
     * @param isForcibly 下载过了重新下载
     * @param listener Download监听器
     * @return 下载完成后的文件路径
     */
    public static String downloadFile(String urlStr, String savePath, boolean isForcibly, DownloadListener listener) {
        logInfo(String.format("****DownloadManager-StartDown****\n*DownUrl:%s\n*SavePath:%s\n*****************", urlStr, savePath));
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        File temporaryFile = null;

        // With isForcibly false an existing file is returned as is; with it true the file is
        // deleted and downloaded again.
        File f = new File(savePath);
        if (f.exists()) {//先判断文件是否存在
            logInfo(String.format("****DownloadManager-EndDown****\n*IsExit\n*DownUrl:%s\n*SavePath:%s\n*****************", urlStr, savePath));
            if (!isForcibly) {
                return savePath;
            } else {
                //强制重新下载
                logInfo(String.format("****DownloadManager-Re-Down****\n*DownUrl:%s\n*SavePath:%s\n*****************", urlStr, savePath));
                f.delete();
            }
        }
        //等待其他正在进行的同一文件下载结束，下载完成即退出
        waitForOtherDownload(urlStr, savePath, new File(savePath + TEMP_SUFFIX).length());
        // If another caller's download finished during the wait, its file is reused instead of
        // downloading again.
        if (new File(savePath).exists()) {
            logInfo(String.format("****DownloadManager-EndDown****\n*OtherDownOver\n*DownUrl:%s\n*SavePath:%s\n*****************", urlStr, savePath));
            return savePath;
        }
        temporaryFile = new File(savePath + TEMP_SUFFIX);
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            conn.connect();
            // 下载文件
            int fileSize = conn.getContentLength();
            logInfo(String.format("****DownloadManager-Downing****\n*FileSize:%s\n*DownUrl:%s\n*SavePath:%s\n*****************", fileSize, urlStr, savePath));
            bis = new BufferedInputStream(conn.getInputStream());
            if (!temporaryFile.getParentFile().exists()) {
                temporaryFile.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(temporaryFile);
            int size;
            // 每次读取的字节数
            byte[] buf = new byte[1024];
            // 每次读取的字节的累计
            int total = 0;
            int donePercent = 0;

            // Each read is limited to the byte count that throttle grants for the bytes still
            // expected.
            while ((size = bis.read(buf, 0, throttle(fileSize - total))) != -1) {
                total += size;
                // 写入到文件
                fos.write(buf, 0, size);
                // 计算下载进度
                int currentPercent = (int) ((float) total / fileSize * 100);
                if (currentPercent > donePercent) {
                    donePercent = currentPercent;
                    if (listener != null) {
                        listener.onProgress(donePercent);
                        logInfo(String.format("****DownloadManager-Downing****\n*Progress:%s\n*DownUrl:%s\n*SavePath:%s\n*****************", donePercent, urlStr, savePath));
                    }
                }
                // Once the window's budget is spent, the loop pauses 10 ms after each read until
                // throttle refills the tokens in the next second.
                if (tokens <= 0) { // 令牌用完，等待10ms
                    Thread.sleep(10);
                }
            }
            fos.flush();
            // 未读满声明的长度或改名失败都是下载失败
            if ((fileSize >= 0 && total != fileSize) || !temporaryFile.renameTo(new File(savePath))) {
                throw new IOException("download incomplete");
            }
            logInfo(String.format("****DownloadManager-EndDown****\n*DownUrl:%s\n*SavePath:%s\n*****************", urlStr, savePath));
            return savePath;
        } catch (Exception e) {
            e.printStackTrace();
            logError(String.format("****DownloadManager-DownError****\n*Exception:%s\n*DownUrl:%s\n*SavePath:%s\n*****************", e.toString(), urlStr, savePath));
            // fos is set only after the temporary file has been opened, so a failure before that
            // point, such as a bad URL or a connect error, leaves any existing temporary file in
            // place.
            if (fos != null) {
                temporaryFile.delete();
            }
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    // 临时文件存在时一直等待；每隔约1秒检查一次，长度仍与上次检查时相同则删除临时文件
    private static void waitForOtherDownload(String urlStr, String savePath, long tmpFileLength) {
        int check = 0;
        File tmpFile = new File(savePath + TEMP_SUFFIX);
        // The loop has no upper bound: it ends only when the temporary file disappears, whether
        // renamed or deleted by its writer or deleted here after a second without growth.
        while (tmpFile.exists()) {
            if (check >= 1000) {
                // Example: a temporary file that is 40000 bytes at entry and still 40000 bytes
                // about a second later is treated as abandoned and deleted, which ends the loop;
                // the caller then starts its own download.
                if (tmpFile.length() == tmpFileLength) {
                    tmpFile.delete();
                    logInfo(String.format("****DownloadManager-Re-Down****\n*DownTimeOut\n*DownUrl:%s\n*SavePath:%s\n*****************", urlStr, savePath));
                }
                tmpFileLength = tmpFile.length();
                check = 0;
            }
            logInfo(String.format("****DownloadManager-Downing****\n*OtherDowning\n*DownUrl:%s\n*SavePath:%s\n*****************", urlStr, savePath));
            check += 100;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the 40-character lowercase hex SHA-1 of the UTF-8 bytes of key, or an empty string
     * for a null key or any exception.
     */
    public static String sha1Hex(String key) {
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',};
        try {
            if (key != null) {
                MessageDigest mdInst = MessageDigest.getInstance("SHA-1");
                mdInst.update(key.getBytes("utf-8"));
                byte[] md = mdInst.digest();
                char str[] = new char[20 * 2];
                int k = 0;
                for (int i = 0; i < 20; i++) {
                    byte byte0 = md[i];
                    // The byte is sign-extended to int before the shift, but the 0xf mask keeps
                    // only its high nibble, so negative bytes still map to the right digit.
                    str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                    str[k++] = hexDigits[byte0 & 0xf];
                }
                return new String(str);
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * 删除缓存目录下长时间缓存的文件
     *
     * @param timeout 删除离最后一次编辑超多少毫秒的删除
     */
    public static void deleteOlderThan(long timeout) {
        // Temporary .dm.ing files are collected too. lastModified moves with each write, so a
        // partial file goes only after it has been left unwritten for longer than timeout; for
        // example, 86400000 removes files unchanged for more than a day.
        List<File> fileList = new ArrayList<>();
        collectFiles(fileList, cacheDir, true);
        collectFiles(fileList, externalDir, true);
        if (fileList.size() > 0) {
            for (File file : fileList) {
                if (System.currentTimeMillis() - file.lastModified() > timeout) {
                    try {
                        file.delete();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * 列出目录下的所有文件，子目录
     */
    public static void collectFiles(List<File> list, String folderPath, boolean loadSub) {
        File file = new File(folderPath);
        File files[] = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                // Files are added before the hidden-path test, so hidden files directly inside a
                // listed folder are still collected. Only directories whose full path contains /.
                // are skipped, and that includes every directory below such a path.
                if (f.isFile()) {
                    list.add(f);
                } else {
                    if (f.isDirectory() && loadSub // 加载子文件夹
                            && f.getPath().indexOf("/.") == -1) {    // 忽略点文件（隐藏文件/文件夹）
                        collectFiles(list, f.getPath(), loadSub);
                    }
                }
            }
        }
    }

    public static void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }
}

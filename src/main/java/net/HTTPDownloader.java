/*
 * Downloads a file over HTTP into memory and then writes it to a local path, reporting progress to
 * registered IView observers. download first checks the response code and the announced length. It
 * returns true early when the local copy has the same size and is not older than the remote one.
 * Otherwise it reads into a buffer that grows until it reaches that length, and calls
 * writeDataToFile only when every announced byte arrived. Observers receive "show", byte counts
 * and "hide" in that order. The views list is locked on itself for every access, and download is
 * synchronized, so the single shared instance runs one download at a time.
 */
package net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import model.contents.Content;

import util.IModel;
import util.IView;
import util.LoggingUtils;
import util.SysLogger;

public class HTTPDownloader implements Downloader, IModel {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HTTPDownloader _instance = null;
    private boolean override;
    private List<IView> views;

    /**
     * Times are in milliseconds: 10 seconds to connect and 20 minutes per read; the first buffer
     * holds 64 KiB.
     */
    private static final int TIMEOUT_CNN = 10000;
    private static final int TIMEOUT_READ = 20 * 60 * 1000; //setting max timeout
    private static final int INITIAL_BUFFER_SIZE = 64 * 1024;

    @Override
    public synchronized boolean download(String remotePath, String localPath) {
        URL url = null;
        boolean saved = false;
        HttpURLConnection conn = null;

        SysLogger.info("Downloading: " + remotePath + " -> " + localPath);

        try {
            url = new URL(remotePath);
            conn = (HttpURLConnection) url.openConnection();

            // open and connect    		
            conn.setConnectTimeout(TIMEOUT_CNN);
            conn.setReadTimeout(TIMEOUT_READ);

            // validate the connection
            // check if the file exists and if the size is > 0
            if (conn.getResponseCode() != 200) {
                SysLogger.warn("" + conn.getResponseCode() + " :" + conn.getResponseMessage());
                return false;
            }

            int contentLength = conn.getContentLength();
            // A response with no announced length reports -1 and is rejected, because the read
            // loop needs a known target size.
            if (contentLength <= 0) {
                SysLogger.warn("Downloading getContentLength: " + contentLength);
                return false;
            }

            // skip if the local copy has the same size and is not older, otherwise allocate buffer
            File localFile = new File(localPath);
            // If the server sends no Last-Modified header the remote time is 0, so any local file
            // of the same size counts as current; for example, local and remote both 500 bytes
            // returns true without reading the body.
            if (localFile.exists() && localFile.length() == contentLength && localFile.lastModified() >= conn.getLastModified()) {
                SysLogger.info("File already downlowded, size: " + contentLength + " lastModifed local/remote: " + localFile.lastModified() + " / " + conn.getLastModified());
                return true;
            }
            // A 10 KB file gets an exactly sized buffer; larger files start at 64 KiB.
            byte[] data = new byte[Math.min(contentLength, INITIAL_BUFFER_SIZE)];

            BufferedInputStream bis = null;
            int offset = 0;

            try {
                synchronized (views) {
                    for (IView view : views) { // show the downloading status
                        view.updateView("show", localPath);
                    }
                }

                bis = new BufferedInputStream(conn.getInputStream());

                int bytesRead = 0;

                int acc = 0;
                int cntReadZeroByte = 0;

                while (offset < contentLength) {
                    if (offset == data.length) {
                        // grow the buffer as data actually arrives, up to the announced length
                        data = Arrays.copyOf(data, (int) Math.min((long) data.length * 2, contentLength));
                    }
                    // Reads only into the free tail of the buffer, so offset never passes
                    // data.length.
                    bytesRead = bis.read(data, offset, data.length - offset);
                    if (bytesRead == -1) {
                        break;
                    } else if (bytesRead == 0) {
                        // The zero-read counter is never reset by later successful reads, so the
                        // loop gives up after 61 cumulative one-second pauses: the first logs a
                        // warning, and the check at 61 breaks.
                        if (cntReadZeroByte == 0) {
                            SysLogger.warn("Downloading speed might be very slow... " + offset + " bytes of " + contentLength);
                        } else if (cntReadZeroByte > 60) {
                            SysLogger.warn("Downloading speed is very slow. " + offset + " bytes of " + contentLength);
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                            cntReadZeroByte++;
                        } catch (Exception e) {
                            SysLogger.err("Sleep in HTTPDownloader: ", e);
                        }
                        continue;
                    }
                    offset += bytesRead;
                    acc += bytesRead;
                    // Progress is sent roughly every 10 KiB instead of on every read, to limit
                    // observer calls.
                    if (acc >= 10240) {
                        synchronized (views) {
                            for (IView view : views) { // show the downloading status
                                view.updateView(offset, contentLength);
                            }
                            acc = 0;
                        }
                    }

                }
            } catch (Exception e) {
                // Read errors are only logged; the length check after the loop decides the result.
                SysLogger.warn("", e);
            } finally {
                synchronized (views) {
                    for (IView view : views) {
                        // Observers always receive "hide", even after a failed read.
                        view.updateView("hide", null);
                    }
                }
                bis.close();
            }

            // check data length = actual length read, then saved the data
            // in case of error, bytes read might not be same as contentLength
            if (offset != contentLength) {
                SysLogger.err("Fails to download file: " + offset + " bytes of " + contentLength);
                return false;
            } else {    // saving to a local file path
                // The result depends on the write alone; the next log line is printed whether or
                // not it succeeded.
                saved = writeDataToFile(data, localPath);

                SysLogger.info("Downloaded and Saved a file: " + localPath + ", len: " + contentLength);
            }
        } catch (UnknownHostException e) {
            SysLogger.warn("", e);
            // At this point saved is still false unless the write had already succeeded.
            return saved;
        } catch (ConnectException e) {
            SysLogger.warn("", e);
            return saved;
        } catch (SocketTimeoutException e) {
            SysLogger.warn("", e);
            return saved;
        } catch (MalformedURLException e) {
            SysLogger.warn("", e);
            return saved;
        } catch (IOException e) {
            SysLogger.warn("", e);
            return saved;
        } catch (Exception e) {
            SysLogger.warn("", e);
            return saved;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns above.
                conn.disconnect();
            }
        }

        return saved;
    }

    /**
     * Writes the wrapped data to a local file.
     *
     * @param data
     * @param fileName
     */
    private boolean writeDataToFile(byte[] data, String fileName) {

        BufferedOutputStream bos = null;

        File outputFile = new File(fileName);

        // Parent directories are created only when the file does not exist yet; an existing file
        // is simply overwritten.
        if ((!outputFile.exists()) && outputFile.getParentFile() != null) {
            outputFile.getParentFile().mkdirs();

            if (!outputFile.getParentFile().exists() || !outputFile.getParentFile().isDirectory()) {
                SysLogger.err("Fails to create directory for file: " + fileName);
                return false;
            }
        }

        boolean saved = false;
        try {

            bos = new BufferedOutputStream(new FileOutputStream(outputFile));
            try {
                bos.write(data);
                saved = true;
            } finally {
                bos.close();
            }
        } catch (FileNotFoundException e) {
            LoggingUtils.log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
            LoggingUtils.log(Level.SEVERE, e.getMessage(), e);
        } catch (Exception e) {
            LoggingUtils.log(Level.SEVERE, e.getMessage(), e);
        }

        // double check
        File downloadedFile = new File(fileName);
        // A file left with the wrong length is deleted and reported as failed; a missing file
        // skips this check and keeps the result of the write.
        if (downloadedFile.exists() && (downloadedFile.length() != data.length)) {

            System.out.println("Data did not get saved propertly, deleting the file created: " + fileName);

            SysLogger.warn("Fails to save file: " + data.length + ", " + downloadedFile.length());

            saved = false;
            downloadedFile.delete();
        }

        return saved;
    }

    public static HTTPDownloader getInstance() {

        if (_instance == null) {
            synchronized (HTTPDownloader.class) {
                if (_instance == null) {
                    _instance = new HTTPDownloader();
                }
            }
        }
        return _instance;
    }

    private HTTPDownloader() {
        // This static setting turns off redirect following for every HttpURLConnection in the JVM,
        // not just this downloader's.
        HttpURLConnection.setFollowRedirects(false);

        this.views = new ArrayList<IView>();       // initialize views list
    }

    @Override
    public void setOverride(boolean overrideExistingFiles) {
        override = overrideExistingFiles;
    }

    @Override
    public boolean isOverride() {
        return this.override;
    }

    @Override
    public void addView(IView view) {
        synchronized (views) {
            // Duplicates, compared with equals, are ignored, so a view is notified once per event.
            if (!views.contains(view)) {
                views.add(view);
            }
        }
    }

    @Override
    public void removeView(IView view) {
        synchronized (views) {
            if (views.contains(view)) {
                views.remove(view);
            }
        }
    }

    @Override
    public void removeAllViews() {
        synchronized (views) {
            if (views == null) {
                views = new ArrayList<IView>();
            }
            try {
                views.clear();
            } catch (Exception e) {
                System.out.println("Exception in clearing views from HTTPDownloader.java removeallviews()");
                LoggingUtils.log(Level.SEVERE, e.getMessage(), e);

            }

        }

    }

    @Override
    public void notifyViews() {
        synchronized (views) {
            for (IView view : views) {
                // Passes this downloader as the update argument with no extra data.
                view.updateView(this, null);
            }
        }
    }

    @Override
    public void addDownload(Content c) {
    }
}

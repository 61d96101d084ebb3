/*
 * Downloads queued contents in order on one background thread. addTaskToDownloadQueue puts a
 * content on the shared queue and starts the worker on its first call. The worker takes each
 * content, fetches it through the HTTPDownloader singleton and clears its update flag on success.
 */
package threads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import model.contents.Content;

import net.HTTPDownloader;

import util.SysLogger;

/**
 * Downloads queued contents one at a time on a daemon worker, started on first use.
 */
public class DownloadQueue {

    private static final BlockingQueue<Content> queue = new LinkedBlockingQueue<Content>();
    /**
     * Set once under the class lock, so at most one worker is ever started.
     */
    private static Thread worker = null;

    public static synchronized void addTaskToDownloadQueue(Content c) {
        queue.add(c);
        if (worker == null) {
            worker = new Thread(DownloadQueue::work, "DownloadQueue");
            // Daemon, so a worker blocked on take() does not keep the JVM running.
            worker.setDaemon(true);
            worker.start();
        }
    }

    private static void work() {
        while (true) {
            try {
                Content c = queue.take();
                if (HTTPDownloader.getInstance().download(c.getRemotePath(), c.getLocalPath())) {
                    c.setHasUpdate(false);
                } else {
                    SysLogger.warn("Download failed: " + c);
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                SysLogger.warn("DownloadQueue: ", e);
            }
        }
    }
}

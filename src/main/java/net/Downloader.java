package net;

import model.contents.Content;

/**
 * Fetches remote files to local paths.
 */
public interface Downloader {

    /**
     * Downloads remotePath to localPath; false on any failure.
     */
    boolean download(String remotePath, String localPath);

    void setOverride(boolean overrideExistingFiles);

    boolean isOverride();

    void addDownload(Content c);
}

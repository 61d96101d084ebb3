/*
 * Builds playable content items from a CSV file whose header row names each column, and derives
 * from each item its remote download URL, its local file path and whether it is usable.
 * getContentListFromCSVFile reads every data row into a Content object. The remote address depends
 * on the numeric server code. The local paths join the type's directory with the file name taken
 * from the stored path. Setting hasUpdate to true hands the item to DownloadQueue. The transient
 * fields hold display state such as the attached ContentBox.
 */
package model.contents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import net.HttpRequestFacade;

import threads.DownloadQueue;

import util.LoggingUtils;
import util.PlayerUtilities;
import util.SysLogger;

import view.content.ContentBox;

/**
 *
 * Content class holds the information of each content in a info.csv file
 * content_id,content_type,content,has_update,server
 *
 */
public class Content {

    private int id;
    private ContentType type;
    private String path;
    private boolean hasUpdate;
    private int version;

    /**
     * Marked transient so Java serialization skips these display flags, unlike the five
     * CSV-derived fields above.
     */
    private transient boolean ifRepeatedVideo = false;

    private transient ContentBox cb = null;
    private transient boolean isFirstTime = false;

    
    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setFirstTime(boolean isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    public ContentBox getCb() {
        return cb;
    }

    public void setCb(ContentBox cb) {
        this.cb = cb;
    }

    public boolean isIfRepeatedVideo() {
        return ifRepeatedVideo;
    }

    public void setIfRepeatedVideo(boolean ifRepeatedVideo) {
        this.ifRepeatedVideo = ifRepeatedVideo;
    }

    /**
     * Stores the parsed values without checking them; path may be a relative file path or a full
     * web URL.
     */
    public Content(int id, ContentType type, String path, boolean hasUpdate, int version) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.hasUpdate = hasUpdate;
        this.version = version;
    }

    /**
     * Gives out list of content objects from the specified csv file
     */
    public static List<Content> getContentListFromCSVFile(String fileName, boolean offline) {
        // The caller always gets a list, never null: it is empty when the file is missing or has
        // no rows.
        List<Content> contentList = new ArrayList<Content>();

        if (!new File(fileName).exists()) {
            return contentList;
        }
        List<String[]> csvData = PlayerUtilities.getArrayFromCSVFile(fileName);
        if (csvData.isEmpty()) { // an empty file has no header either
            return contentList;
        }

        // The header row maps column index to meaning, so column order in the file may vary; for
        // example, header "content,content_id" makes index 0 the path and index 1 the id.
        String[] fields = csvData.remove(0); // removing header elements from list

        for (String[] contentData : csvData) {
            // Defaults used for any column the header lacks or the row is too short to hold.
            int id = 0;
            ContentType type = ContentType.OTHER;
            String path = "";
            boolean hasUpdate = false;
            int version = 0;
            // Only a successfully parsed content_id makes the row valid, so a file without that
            // column yields an empty list.
            boolean isValidContent = false;

            for (int i = 0; i < fields.length; i++) {
                try {
                    String field = fields[i];

                    if (field.equals("content_id")) {
                        id = Integer.parseInt(contentData[i]);
                        isValidContent = true;
                    } else if (field.equals("content_type")) {
                        type = ContentType.getContentType(contentData[i]);
                    } else if (field.equals("content")) {
                        path = contentData[i];
                    } else if (field.equals("has_update")) {
                        // In offline mode a row is never marked for update, whatever the column
                        // holds.
                        if (offline) {
                            hasUpdate = false;
                        } else {
                            // Only the exact text "1" counts; "true" or " 1" leave the flag false.
                            hasUpdate = contentData[i].equals("1");
                        }
                    } else if (field.equals("server")) {
                        version = Integer.parseInt(contentData[i]);
                    } else {
                        System.err.println("invalid content field: " + field);
                    }
                } catch (NumberFormatException ex) {
                    // A bad number in any column clears validity, but a later content_id column
                    // can set it again; for example, header "server,content_id" with row "x,5"
                    // fails on server, then parses id 5, and the row is kept with version 0.
                    isValidContent = false;
                    System.out.println("invalid data format from source file.");
                    String classMethod = "model.contents .getContentListFromCSVFile()";
                    LoggingUtils.logStart(classMethod);
                    LoggingUtils.log(Level.SEVERE, ex.getMessage()
                            +" invalid data format from source file."
                            + classMethod, ex);
                    HttpRequestFacade.postPlayerException("Critical", ex.getMessage()
                            + "\n"+"invalid data format from source file.\n"
                            + classMethod, "exception");
                } catch (ArrayIndexOutOfBoundsException ax) {
                    // A row shorter than the header lands here for each missing column, which
                    // keeps its default, so a row missing only trailing columns can still become
                    // valid.
                    String classMethod = "model.contents .getContentListFromCSVFile()";
                    LoggingUtils.logStart(classMethod);
                    LoggingUtils.log(Level.SEVERE, ax.getMessage() + classMethod, ax);
                    HttpRequestFacade.postPlayerException("Critical", ax.getMessage() + "\n" + classMethod, "exception");

                }catch (NullPointerException nu) {
                   
                    String classMethod = "model.contents .getContentListFromCSVFile()";
                    LoggingUtils.logStart(classMethod);
                    LoggingUtils.log(Level.SEVERE, nu.getMessage() + classMethod, nu);
                    HttpRequestFacade.postPlayerException("Critical", nu.getMessage() + "\n" + classMethod, "exception");

                }
                
            }

            // creates and adds content from the info above        
            SysLogger.info("[Content] " + "id: " + id + ", path: " + path + ", hasUpdate: " + hasUpdate);
            // The null check covers ContentType.getContentType returning null for an unrecognised
            // type text.
            if (isValidContent && type != null) {
                Content c = new Content(id, type, path, hasUpdate, version);
                contentList.add(c);
            } else {
                System.err.println("can't create this content");
            }
        }

        return contentList;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    /**
     * Each call with true passes this object to the download queue, even if the flag was already
     * true; false only clears the flag.
     */
    public synchronized void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
        if (hasUpdate()) {
            DownloadQueue.addTaskToDownloadQueue(this);
        }
    }

    public int getId() {
        return id;
    }

    public ContentType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the CSV "server" column, which getRemotePath uses to choose the host.
     */
    public int getServer() {
        return version;
    }

    @Override
    public String toString() {
        return String.format("%s(%s): %s", type.toString(), getId(), getPath());
    }

    /**
     * Code 0 prefixes the box's remote image directory, 1 and any unknown code use the primary
     * host, 2 the secondary host, 100 a fixed local-network address, and 101 uses the path
     * unchanged as a complete URL; for example, code 7 with path "a.jpg" gives the primary host
     * followed by "a.jpg".
     */
    public String getRemotePath() {     // remote URL of the content, chosen by its server code
        String path = null;
        switch (getServer()) {
            case 0:
                path = PlayerUtilities.getRemoteImageDirectoryForCurrentBox() + getPath();
                break;
            case 1:
                path =  "https://www.primary-host.example/" + getPath();
                break;
            case 2:
                path = "https://www.secondary-host.example/" + getPath();
                break;
            case 100:
                path = "https://192.168.0.206/" + getPath();
                break;
            case 101:
                path = getPath();
                break;
            default:
                path =  "https://www.primary-host.example/" + getPath();
                break;
        }
        return path;
    }

    public String getLocalPath() {

        File f = new File(path);
        // Only the last name segment survives: path "img/menu/a.png" becomes the type directory
        // plus "a.png", so two items with the same file name in different folders share one local
        // file.
        return type.getPath() + f.getName();
    }
    
        public String getScheduleLinkContentPath() {

        File f = new File(path);
        // Same name stripping as getLocalPath, but under the type's schedule-link directory.
        return type.getScheduleLinkContentPath() + f.getName();
    }

    public void setLocalPath(String newPath) {
        // Replaces the stored path, which also changes what getRemotePath, getLocalPath and
        // getLocalhtmlPath return.
        path = newPath;
    }

    public String getLocalhtmlPath() { // web URLs are kept as they are
        // The match is anywhere in the text, not only at the start.
        if (path.contains("http://") || path.contains("https://")) {
            return path;
        }

        File f = new File(path);
        return type.getPath() + f.getName();
    }

    public boolean isValidContent() {
        // Valid only when the type is known and the file already exists at its local path.
        if (type == ContentType.OTHER || !new File(getLocalPath()).exists()) {
            return false;
        } else {
            return true;
        }
    }

    public void delete() {
        File contentFile = new File(this.getLocalPath());

        if (contentFile.exists()) {
            // The result of delete is not checked, so a failed removal goes unreported.
            contentFile.delete();
        } else {
            System.out.println("FOR DELETING --- File not exists");
        }
    }
}

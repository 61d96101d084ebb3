/*
 * Checks how Content reads its CSV file and derives its paths. Each test writes a small CSV to
 * content-test.csv in the working directory through read. The path tests create real files under
 * contents/ to check validity and deletion.
 */
package model.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class ContentTest {

    /**
     * Overwrites the same file on each call, so these tests cannot run in parallel.
     */
    private static List<Content> read(String csv, boolean offline) throws Exception {
        File f = new File("content-test.csv");
        Files.write(f.toPath(), csv.getBytes("UTF-8"));
        return Content.getContentListFromCSVFile(f.getPath(), offline);
    }

    @Test
    public void readsColumnsByHeaderNameInAnyOrder() throws Exception {
        // Columns are found by header name, so this shuffled header still maps the id, type, path,
        // update flag and server.
        List<Content> list = read("server,content,has_update,content_type,content_id\n2,a/b/pic.png,1,image,5\n", false);
        assertEquals(1, list.size());
        Content c = list.get(0);
        assertEquals(5, c.getId());
        assertEquals(ContentType.IMAGE, c.getType());
        assertEquals("a/b/pic.png", c.getPath());
        assertTrue(c.hasUpdate());
        assertEquals(2, c.getServer());
    }

    @Test
    public void onlyOneMarksAnUpdateAndOfflineForcesItOff() throws Exception {
        // Only the value 1 marks an update: row 2 says true and reads as no update, and offline
        // mode clears even row 1's flag.
        String csv = "content_id,content_type,content,has_update,server\n1,TEXT,a.txt,1,0\n2,TEXT,b.txt,true,0\n";
        List<Content> online = read(csv, false);
        assertTrue(online.get(0).hasUpdate());
        assertFalse(online.get(1).hasUpdate());
        assertFalse(read(csv, true).get(0).hasUpdate());
    }

    @Test
    public void dropsRowsThatDoNotParseAndKeepsShortRows() throws Exception {
        // Rows with a non-numeric id, a non-numeric server or an unknown type name are dropped;
        // the short row 5 is kept with an empty path and no update.
        List<Content> list = read("content_id,content_type,content,has_update,server\n"
                + "x,TEXT,a.txt,1,0\n3,TEXT,a.txt,1,zz\n4,MOVIE,a.txt,1,0\n5,TEXT\n", false);
        assertEquals(1, list.size());
        Content c = list.get(0);
        assertEquals(5, c.getId());
        assertEquals("", c.getPath());
        assertFalse(c.hasUpdate());
        assertTrue(Content.getContentListFromCSVFile("no-such-file.csv", false).isEmpty());
        assertTrue(read("", false).isEmpty());
    }

    @Test
    public void remotePathFollowsTheServerCode() {
        // Server 0 builds the address from the serverURL and boxID settings, and 1 and 2 pick two
        // fixed hosts. An unknown code such as 7 falls back to the host of 1, and 101 takes the
        // path as a full address.
        assertEquals("http://127.0.0.1:8765/box/1/p.png", new Content(1, ContentType.IMAGE, "p.png", false, 0).getRemotePath());
        assertEquals("https://www.primary-host.example/p.png", new Content(1, ContentType.IMAGE, "p.png", false, 1).getRemotePath());
        assertEquals("https://www.secondary-host.example/p.png", new Content(1, ContentType.IMAGE, "p.png", false, 2).getRemotePath());
        assertEquals("https://www.primary-host.example/p.png", new Content(1, ContentType.IMAGE, "p.png", false, 7).getRemotePath());
        assertEquals("http://h/x/p.png", new Content(1, ContentType.IMAGE, "http://h/x/p.png", false, 101).getRemotePath());
    }

    @Test
    public void localPathsLieInTheTypeFolders() throws Exception {
        Content c = new Content(1, ContentType.IMAGE, "a/b/pic.png", false, 0);
        // Only the last path segment is kept, placed in the type's folder; setLocalPath likewise
        // puts the new name in that folder.
        assertEquals("contents/image/pic.png", c.getLocalPath());
        assertEquals("contents/image/pic.png", c.getLocalhtmlPath());
        assertEquals("contents/schedulelink/image/pic.png", c.getScheduleLinkContentPath());
        assertEquals("http://h/p.html", new Content(2, ContentType.HTML, "http://h/p.html", false, 101).getLocalhtmlPath());
        c.setLocalPath("other.png");
        assertEquals("contents/image/other.png", c.getLocalPath());

        // A content is valid once a file exists at its local path, while an OTHER content with a
        // file still is not; deleting a second time must not throw.
        assertFalse(c.isValidContent());
        new File("contents/image").mkdirs();
        Files.write(new File(c.getLocalPath()).toPath(), new byte[] {1});
        assertTrue(c.isValidContent());
        Content other = new Content(3, ContentType.OTHER, "other.png", false, 0);
        new File("contents/other").mkdirs();
        Files.write(new File(other.getLocalPath()).toPath(), new byte[] {1});
        assertFalse(other.isValidContent());
        c.delete();
        assertFalse(new File(c.getLocalPath()).exists());
        c.delete();
    }
}

/*
 * Tests ContentBox's factory and cache by building each content type from a stub file copied into
 * place, then checking which panel class is chosen under system properties, when boxes are reused
 * per content and container, and what the panels show or play. content puts the file in place, box
 * wraps it at 320x240 in a numbered Container, show puts a box in a frame on the Swing thread, and
 * waitFor polls for about 15 seconds. After each test, release frees all boxes, empties the cache,
 * disposes the frames and clears the properties, so no setting or cached box carries into the next
 * test.
 */
package view.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebView;

import org.junit.After;
import org.junit.Test;

import chrriis.dj.nativeswing.swtimpl.components.win32.JWMediaPlayer;
import chrriis.dj.nativeswing.swtimpl.components.win32.JWMediaPlayer.WMPMediaState;

import model.Container;
import model.contents.Content;
import model.contents.ContentType;

/**
 * The panels, made from the start's data in stubs/www. Runs under a display (xvfb-run).
 */
public class ContentBoxTest {

	/**
	 * The system properties the tests set; release clears each one after every test, so any new
	 * key a test sets belongs here too.
	 */
	private static final String[] SETTINGS = { "mediaPlayer", "webBrowserType", "loadImageFromDist", "wmpTune",
			"wmpTuneTime", "multiPList" };
	/**
	 * Frames opened by show, kept so release can dispose of them on the Swing thread.
	 */
	private final List<JFrame> frames = new ArrayList<JFrame>();

	/**
	 * Pairs each ContentType with its stub file name; content takes the first row whose type
	 * matches, and the first test compares this order index by index with its expected classes.
	 */
	private static final Object[][] FILES = { { ContentType.IMAGE, "picture.png" }, { ContentType.DIMAGE, "default.png" },
			{ ContentType.GIF, "animated.gif" }, { ContentType.TEXT, "welcome.txt" }, { ContentType.WEATHER, "weather.txt" },
			{ ContentType.TABLE, "menu.csv" }, { ContentType.REALESTATE_LISTING, "listings.csv" },
			{ ContentType.COUNTDOWNTEXT, "countdown.txt" }, { ContentType.VIDEO, "clip.mp4" }, { ContentType.HTML, "page.html" },
			{ ContentType.BROWSER, "browse.html" } };

	/** A content of the given type whose file is in place. */
	private static Content content(int id, ContentType type) throws Exception {
		for (Object[] f : FILES) {
			if (f[0] == type) {
				Content c = new Content(id, type, (String) f[1], false, 0);
				// Files.copy does not create parent directories, so the type's folder is made
				// first.
				new File(type.getPath()).mkdirs();
				// REPLACE_EXISTING lets tests build the same type again without the copy failing
				// on an existing file.
				Files.copy(new File("../../stubs/www/box/1/" + f[1]).toPath(), new File(c.getLocalPath()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				return c;
			}
		}
		// A type with no row in FILES fails at once, naming the type.
		throw new IllegalArgumentException(type.name());
	}

	private static ContentBox box(int id, ContentType type, int container) throws Exception {
		// 320x240 matches the frame size in show and the icon sizes checked in
		// picturesTextTablesAndCountdownShowTheirFiles.
		return ContentBox.createContentBox(content(id, type), 320, 240, new Container(container));
	}

	private void show(ContentBox cb) throws Exception {
		// invokeAndWait returns only once the frame is visible and recorded, so the test goes on
		// with the box on screen.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(cb);
			frame.setSize(320, 240);
			frame.setVisible(true);
			frames.add(frame);
		});
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 150 tries of 100 ms give about 15 seconds, ending early once the condition holds.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		// Checks once more so a timeout fails the test instead of passing silently.
		assertTrue(condition.getAsBoolean());
	}

	@After
	public void release() throws Exception {
		ContentBox.releaseAllBoxes();
		ContentBox.clearMap();
		SwingUtilities.invokeAndWait(() -> frames.forEach(JFrame::dispose));
		for (String key : SETTINGS) {
			System.clearProperty(key);
		}
	}

	@Test
	public void eachTypeGetsItsPanelUnderBothPlayerSettings() throws Exception {
		Class<?>[] expected = { ImageBox.class, DefaultImage.class, GIFBox.class, TextBox.class, WeatherBox.class,
				TableBox.class, RealEstateListingBox.class, CountdownTimerBox.class, VLCVideoBox.class, JFXBrowserBox.class,
				DJBrowserBox.class };
		// With these values the loop expects VLCVideoBox for VIDEO and JFXBrowserBox for HTML,
		// while BROWSER gives DJBrowserBox either way.
		System.setProperty("mediaPlayer", "0");
		System.setProperty("webBrowserType", "1");
		for (int i = 0; i < FILES.length; i++) {
			assertEquals(expected[i], box(i + 1, (ContentType) FILES[i][0], 1).getClass());
		}
		// With "11" and "0", VIDEO is expected to become WMPVideoBox and HTML DJBrowserBox;
		// container 2 keeps these from reusing the boxes cached for container 1 in the loop.
		System.setProperty("mediaPlayer", "11");
		System.setProperty("webBrowserType", "0");
		assertEquals(WMPVideoBox.class, box(9, ContentType.VIDEO, 2).getClass());
		assertEquals(DJBrowserBox.class, box(10, ContentType.HTML, 2).getClass());
		// A null container is accepted and picks the same classes.
		assertEquals(WMPVideoBox.class, ContentBox.createContentBox(content(9, ContentType.VIDEO), 320, 240, null).getClass());
		assertEquals(DJBrowserBox.class, ContentBox.createContentBox(content(10, ContentType.HTML), 320, 240, null).getClass());
		// A width or height of zero gives null instead of a box.
		assertNull(ContentBox.createContentBox(content(1, ContentType.IMAGE), 0, 240, new Container(30)));
		assertNull(ContentBox.createContentBox(content(2, ContentType.DIMAGE), 320, 0, new Container(30)));
	}

	@Test
	public void oneBoxPerContentAndContainerAndASharedFileIsCopied() throws Exception {
		Content c = content(1, ContentType.IMAGE);
		// The copy is named container id, "-_-", then the file name; deleting it first means the
		// later isFile check proves the second container's box made it.
		File copy = new File("contents/image/2-_-picture.png");
		copy.delete();
		ContentBox first = ContentBox.createContentBox(c, 320, 240, new Container(1));
		// The same content in the same container returns the cached box, which is also stored on
		// the content.
		assertSame(first, ContentBox.createContentBox(c, 320, 240, new Container(1)));
		assertSame(first, c.getCb());

		// A second container gets its own box and its own copy of the file, while the content
		// keeps its original path.
		ContentBox second = ContentBox.createContentBox(c, 320, 240, new Container(2));
		assertNotSame(first, second);
		assertTrue(copy.isFile());
		assertEquals("contents/image/picture.png", c.getLocalPath());
		assertEquals("contents/image/2-_-picture.png", ContentBox.renamePathWithContainerId(c.getLocalPath(), 2));

		ContentBox.clearMap();
		// With loadImageFromDist true, calls with no container build a new box each time; set to
		// false, the box is cached and found again by content id.
		System.setProperty("loadImageFromDist", "true");
		assertNotSame(ContentBox.createContentBox(c, 320, 240, null), ContentBox.createContentBox(c, 320, 240, null));
		System.setProperty("loadImageFromDist", "false");
		ContentBox alone = ContentBox.createContentBox(c, 320, 240, null);
		assertSame(alone, ContentBox.getContentBox(c.getId()));
		// Swapping content id and container id gives two distinct boxes, so the cache keeps the
		// two ids apart.
		assertNotSame(box(1, ContentType.GIF, 3), box(3, ContentType.GIF, 1));

		// a box left null (no size) in the cache is passed over
		ContentBox.clearMap();
		assertNull(ContentBox.createContentBox(c, 0, 240, new Container(3)));
		// A call with a size then builds a real ImageBox in another container.
		assertTrue(ContentBox.createContentBox(c, 320, 240, new Container(4)) instanceof ImageBox);
	}

	@Test
	public void videoAndBrowserBoxesAreKeptUpdatedAndReleased() throws Exception {
		VideoBox vb = (VideoBox) box(9, ContentType.VIDEO, 3);
		BrowserBox bb = (BrowserBox) box(10, ContentType.HTML, 3);
		assertSame(vb, ContentBox.getVideoBox(9, 3));
		assertSame(bb, ContentBox.getBrowserBox(10, 3));

		// A content with the same id and a new file name updates the path of the cached browser
		// box.
		ContentBox.updateContentPathOnContentBox(new Content(10, ContentType.HTML, "new.html", false, 0));
		assertEquals("contents/html/new.html", bb.getContent().getLocalPath());

		// removeVideoBox drops only the video entry; the browser box stays until clearMap.
		ContentBox.removeVideoBox(9, 3);
		assertNull(ContentBox.getVideoBox(9, 3));
		ContentBox.clearMap();
		assertNull(ContentBox.getBrowserBox(10, 3));
	}

	@Test
	public void picturesTextTablesAndCountdownShowTheirFiles() throws Exception {
		// The picture's icon is scaled to the full 320x240 box.
		ImageIcon picture = (ImageIcon) ((JLabel) box(1, ContentType.IMAGE, 1).getComponent(0)).getIcon();
		assertEquals(320, picture.getIconWidth());
		assertEquals(240, picture.getIconHeight());
		ImageIcon gif = (ImageIcon) ((JLabel) box(3, ContentType.GIF, 1).getComponent(0)).getIcon();
		// The GIF's icon is 80 wide, not the box's 320.
		assertEquals(80, gif.getIconWidth());

		assertTrue(((TextBox) box(4, ContentType.TEXT, 1)).textArea.getText().startsWith("Welcome!"));
		TableBox table = (TableBox) box(7, ContentType.REALESTATE_LISTING, 1);
		assertEquals("Rooms", table.table.getColumnName(1));
		assertEquals(2, table.table.getRowCount());
		// Row 1, column 0 holds the second listing's address, and the header is read from column
		// 1.
		assertEquals("4 Elm Road", table.table.getValueAt(1, 0));

		CountdownTimerBox countdown = (CountdownTimerBox) box(8, ContentType.COUNTDOWNTEXT, 1);
		String before = countdown.label.getText();
		// The countdown reads days then hh:mm:ss; once shown in a frame it is expected to tick, so
		// the text changes within the wait.
		assertTrue(before, before.matches("\\d+d \\d\\d:\\d\\d:\\d\\d"));
		show(countdown);
		waitFor(() -> !countdown.label.getText().equals(before));
	}

	@Test
	public void vlcPlaysTheVideo() throws Exception {
		VideoBox vb = (VideoBox) box(9, ContentType.VIDEO, 1);
		show(vb);
		vb.play();
		// A duration above 1000 ms means the clip is loaded and playing; after release it reads 0.
		waitFor(() -> vb.getDuration() > 1000);
		vb.release();
		assertEquals(0, vb.getDuration());
	}

	@Test
	public void browsersShowTheirPage() throws Exception {
		// "1" makes HTML a JFXBrowserBox, while BROWSER still gives DJBrowserBox, whose first
		// child is a JFXPanel.
		System.setProperty("webBrowserType", "1");
		JFXBrowserBox jfx = (JFXBrowserBox) box(10, ContentType.HTML, 1);
		DJBrowserBox dj = (DJBrowserBox) box(11, ContentType.BROWSER, 1);
		waitFor(() -> pageText(jfx.webView).contains("HTML content"));
		JFXPanel panel = (JFXPanel) dj.getComponent(0);
		// The panel's scene appears only after navigation runs, so it is checked for null before
		// reading its WebView root.
		waitFor(() -> panel.getScene() != null && pageText((WebView) panel.getScene().getRoot()).contains("BROWSER content"));
	}

	/** The text of the page in view, read on the JavaFX thread. */
	private static String pageText(WebView view) {
		// WebView must be read on the JavaFX thread; the future carries the text back to the test
		// thread.
		CompletableFuture<String> text = new CompletableFuture<String>();
		Platform.runLater(() -> text.complete(view == null || view.getEngine().getDocument() == null ? ""
				: view.getEngine().getDocument().getDocumentElement().getTextContent()));
		try {
			return text.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void wmpRewindsBeforeTheEndAndStopsPastTheTuneTime() throws Exception {
		System.setProperty("wmpTune", "200");
		System.setProperty("wmpTuneTime", "1");
		// Built directly, bypassing the factory and its cache.
		WMPVideoBox wmp = new WMPVideoBox(content(9, ContentType.VIDEO), 320, 240);
		JWMediaPlayer player = (JWMediaPlayer) wmp.getComponent(0);
		show(wmp);
		wmp.play();
		waitFor(() -> wmp.getDuration() > 1000);
		// While playing under these settings the box does not report itself reloadable.
		assertFalse(wmp.isReloadable());
		assertEquals(WMPMediaState.PLAYING, player.getMediaState());
		// the loop timer rewinds 200 ms before the end and counts one play: past 1 s of plays
		Thread.sleep(wmp.getDuration() + 500);
		assertFalse(wmp.isReloadable());
		assertEquals(WMPMediaState.STOPPED, player.getMediaState());
		// played again after that stop, it is rewound and counted again
		wmp.play();
		Thread.sleep(wmp.getDuration() + 500);
		assertFalse(wmp.isReloadable());
		assertEquals(WMPMediaState.STOPPED, player.getMediaState());
		wmp.release();
	}

	@Test
	public void wmpPausesWithMultiplePlaylistsAndTryStopStops() throws Exception {
		// With multiple playlists, pause is expected to leave the player PAUSED rather than stop
		// it.
		System.setProperty("multiPList", "true");
		System.setProperty("wmpTune", "5000"); // longer than the clip, so no rewind timer is set
		WMPVideoBox wmp = new WMPVideoBox(content(9, ContentType.VIDEO), 320, 240);
		JWMediaPlayer player = (JWMediaPlayer) wmp.getComponent(0);
		show(wmp);
		wmp.play();
		waitFor(() -> wmp.getDuration() > 1000);
		wmp.pause();
		waitFor(() -> player.getMediaState() == WMPMediaState.PAUSED);
		wmp.tryStop();
		waitFor(() -> player.getMediaState() == WMPMediaState.STOPPED);
		// After tryStop the duration is still known, unlike after release.
		assertNotEquals(0, wmp.getDuration());
		wmp.release();
	}
}

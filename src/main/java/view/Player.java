/*
 * Starts the player from a CSV file and reads its contents. Any content that has an update or
 * lacks a valid local file is flagged, and main waits up to a minute for those flags to clear. It
 * then builds one box per content, shows the boxes in a four-column window and starts each one.
 * Closing the window frees all boxes and exits.
 */
package view;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import model.Container;
import model.Preference;
import model.contents.Content;

import net.HTTPDownloader;

import util.SysLogger;

import view.content.ContentBox;

/**
 * The start: downloads the contents of a box's info.csv from its server and shows them all.
 * Usage: view.Player path/to/info.csv
 */
public class Player {

	private static final int BOX_WIDTH = 320;
	private static final int BOX_HEIGHT = 240;
	private static final long DOWNLOAD_WAIT_MS = 60000;

	public static void main(String[] args) throws Exception {
		Preference.getInstance();
		HTTPDownloader.getInstance().addView((what, value) -> System.out.println("download: " + what + " " + value));

		List<Content> contents = Content.getContentListFromCSVFile(args.length > 0 ? args[0] : "info.csv", false);
		for (Content c : contents) {
			if (c.hasUpdate() || !c.isValidContent()) {
				// Flagging a content without a valid file puts it among those that the wait below
				// polls for.
				c.setHasUpdate(true);
			}
		}
		long end = System.currentTimeMillis() + DOWNLOAD_WAIT_MS;
		// Polls every 200 ms; after 60 s the boxes are built anyway, from whatever files exist by
		// then.
		while (contents.stream().anyMatch(Content::hasUpdate) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}

		// Boxes are made off the event thread: WMPVideoBox waits on it.
		List<ContentBox> boxes = new ArrayList<ContentBox>();
		for (int i = 0; i < contents.size(); i++) {
			ContentBox cb = ContentBox.createContentBox(contents.get(i), BOX_WIDTH, BOX_HEIGHT, new Container(i + 1));
			if (cb != null) {
				boxes.add(cb);
			} else {
				SysLogger.warn("No box for " + contents.get(i));
			}
		}

		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("Player");
			// Zero rows lets the grid add as many rows of four as it needs, so nine boxes give
			// three rows.
			frame.setLayout(new GridLayout(0, 4));
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					// Freeing runs on a new thread so the event thread is not held while the boxes
					// are released.
					new Thread(() -> {
						ContentBox.releaseAllBoxes();
						ContentBox.clearMap();
						System.exit(0);
					}).start();
				}
			});
			for (ContentBox cb : boxes) {
				cb.setPreferredSize(new Dimension(BOX_WIDTH, BOX_HEIGHT));
				frame.add(cb);
			}
			frame.pack();
			frame.setVisible(true);
			// play() runs only after the boxes are in the frame, since VLCVideoBox ignores it
			// while it has no parent.
			for (ContentBox cb : boxes) {
				cb.play();
			}
		});
	}
}

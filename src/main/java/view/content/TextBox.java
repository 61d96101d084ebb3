/*
 * Shows the file's UTF-8 text in a read-only area that wraps at word boundaries; readText is
 * shared with CountdownTimerBox.
 */
package view.content;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTextArea;

import model.contents.Content;

import util.SysLogger;

/**
 * Shows the text of the content's file.
 */
public class TextBox extends ContentBox<Content> {
	private static final long serialVersionUID = 1L;

	JTextArea textArea = new JTextArea();

	public TextBox(Content c, int width, int height) {
		super(c, width, height);
		setLayout(new BorderLayout());
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setText(readText(c.getLocalPath()));
		add(textArea, BorderLayout.CENTER);
	}

	/**
	 * The file's text, empty when it can't be read.
	 */
	static String readText(String path) {
		try {
			// Reads the whole file at once and decodes it as UTF-8; an IOException, such as for a
			// missing file, is logged and gives an empty string, so callers need not handle it.
			return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
		} catch (IOException e) {
			SysLogger.warn("Can't read " + path, e);
			return "";
		}
	}
}

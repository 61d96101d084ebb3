/*
 * Shows the file in a label through an ImageIcon, which keeps the GIF's animation; unlike
 * ImageBox, the picture is not scaled to the box.
 */
package view.content;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import model.contents.Content;

/**
 * Shows an animated GIF.
 */
public class GIFBox extends ContentBox<Content> {
	private static final long serialVersionUID = 1L;

	public GIFBox(Content c, int width, int height) {
		super(c, width, height);
		setLayout(new BorderLayout());
		add(new JLabel(new ImageIcon(c.getLocalPath())), BorderLayout.CENTER);
	}
}

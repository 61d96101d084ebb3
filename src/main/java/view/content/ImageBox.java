/*
 * Decodes the content's file with ImageIO and scales it to exactly width by height, so its aspect
 * ratio is not kept.
 */
package view.content;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import model.contents.Content;

import util.SysLogger;

/**
 * Shows the content's picture scaled to the box.
 */
public class ImageBox extends ContentBox<Content> {
	private static final long serialVersionUID = 1L;

	public ImageBox(Content c, int width, int height) {
		super(c, width, height);
		setLayout(new BorderLayout());
		JLabel label = new JLabel();
		try {
			Image image = ImageIO.read(new File(c.getLocalPath()));
			// ImageIO.read gives null for a format it cannot decode; then, as on an IOException,
			// the box shows an empty label.
			if (image != null) {
				label.setIcon(new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH)));
			}
		} catch (IOException e) {
			SysLogger.warn("ImageBox: can't read " + c.getLocalPath(), e);
		}
		add(label, BorderLayout.CENTER);
	}
}

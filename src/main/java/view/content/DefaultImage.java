package view.content;

import model.contents.Content;

/**
 * The default picture of a box, shown like any other picture.
 */
public class DefaultImage extends ImageBox {
	private static final long serialVersionUID = 1L;

	public DefaultImage(Content c, int width, int height) {
		super(c, width, height);
	}
}

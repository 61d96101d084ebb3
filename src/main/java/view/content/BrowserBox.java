package view.content;

import model.contents.Content;

/**
 * A panel that shows a web page.
 */
public abstract class BrowserBox extends ContentBox<Content> {
	private static final long serialVersionUID = 1L;

	public BrowserBox(Content c, int width, int height) {
		super(c, width, height);
	}

	/**
	 * Frees the browser; the box is not shown again.
	 */
	public abstract void release();
}

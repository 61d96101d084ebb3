package view.content;

import model.contents.Content;

/**
 * A panel that plays a video.
 */
public abstract class VideoBox extends ContentBox<Content> {
	private static final long serialVersionUID = 1L;

	public VideoBox(Content c, int width, int height) {
		super(c, width, height);
	}

	public abstract void stop();

	/**
	 * Stops the video even where stop() would only pause it.
	 */
	public abstract void tryStop();

	public abstract void pause();

	/**
	 * Frees the player; the box is not played again.
	 */
	public abstract void release();

	/**
	 * Length of the video in ms, 0 while unknown.
	 */
	public abstract long getDuration();
}

/*
 * Wraps a vlcj embedded media player component that loops the content's file. release frees the
 * component and sets the field to null, after which every control method returns at once and
 * getDuration gives 0.
 */
package view.content;

import java.awt.BorderLayout;
import java.awt.Dimension;

import model.contents.Content;

import uk.co.caprica.vlcj.player.component.EmbeddedMediaPlayerComponent;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

/**
 * Plays the content's video file on repeat with VLC.
 */
public class VLCVideoBox extends VideoBox {
	private static final long serialVersionUID = 1L;

	private EmbeddedMediaPlayerComponent component = new EmbeddedMediaPlayerComponent();

	public VLCVideoBox(Content c, int width, int height) {
		super(c, width, height);
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(width, height));
		add(component, BorderLayout.CENTER);
	}

	private EmbeddedMediaPlayer player() {
		return component.mediaPlayer();
	}

	/**
	 * Starts the video once the box is shown; a second call while it plays does nothing.
	 */
	@Override
	public void play() {
		// Does nothing before the box has a parent, after release, or while the video already
		// plays, so Player can call it once the frame holds the box.
		if (component == null || getParent() == null || player().status().isPlaying()) {
			return;
		}
		player().controls().setRepeat(true);
		player().media().play(content.getLocalPath());
	}

	@Override
	public void stop() {
		if (component != null) {
			player().controls().stop();
		}
	}

	@Override
	public void tryStop() {
		stop();
	}

	@Override
	public void pause() {
		if (component != null) {
			player().controls().setPause(true);
		}
	}

	@Override
	public void release() {
		if (component != null) {
			component.release();
			component = null;
			removeAll();
		}
	}

	@Override
	public long getDuration() {
		// A negative length from the player is returned as 0, which VideoBox uses for an unknown
		// length.
		return component == null ? 0 : Math.max(0, player().status().length());
	}
}

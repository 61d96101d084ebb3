/*
 * Plays a local video in an embedded Windows Media Player component and loops it by seeking back
 * to the start shortly before the end. The constructor builds the player on the event thread with
 * autostart off and the sound muted. play starts playback on the event thread, polls until the
 * player reports PLAYING to read the duration, then schedules a java.util.Timer task that rewinds
 * every duration-minus-tune milliseconds. stop, pause and release cancel that timer and act on the
 * player on the event thread. In multi-playlist mode, pause sets a flag so that stop pauses the
 * player instead of stopping it.
 */
package view.content;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.win32.JWMediaPlayer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import model.Preference;
import model.contents.Content;

import util.SysLogger;

public class WMPVideoBox extends VideoBox {

	private static final long serialVersionUID = -9136943600590587589L;

	private JWMediaPlayer wmpPlayer; // Media Player

	/**
	 * Media length, treated as milliseconds by setTimer and isReloadable; zero until the first
	 * play reads it.
	 */
	private long duration;

	private Timer timer; // Timer to replay the material.

	/**
	 * Milliseconds before the end at which the rewind fires, read from preferences.
	 */
	private int timerDelayTune;

	/**
	 * Number of rewinds since the last stop; stop resets it to zero.
	 */
	private int timesHasPlayed;

	private boolean isPlaying;

	public WMPVideoBox(final Content c, final int width, final int height) {
		super(c, width, height);
		try {
			// The caller blocks until the player exists; if building it fails, the error is logged
			// and wmpPlayer stays null, which play checks for.
			SwingUtilities.invokeAndWait(new Runnable() {
				
				@Override
				public void run() {
					SysLogger.info("WMPVideoBox initialization *****");
					initialization();				
				}
			});
		} catch (Exception e) {
			SysLogger.err("WMPVideoBox initialization error: ", e);

			// Get root cause from InvocationTargetException
			if (e instanceof InvocationTargetException) {
				Throwable cause = ((InvocationTargetException) e).getCause();
				if (cause != null) {
					SysLogger.err("Underlying cause: ", cause);
				}
			}
		}

	}

	private void initLayout() {
		setLayout(new BorderLayout());
		Dimension dSize = new Dimension(width, height);
		setPreferredSize(dSize);
		setBounds(0, 0, width, height);
		add(wmpPlayer, BorderLayout.CENTER);

	}

	public JWMediaPlayer createPlayer() {
		final JWMediaPlayer wmpPlayer = new JWMediaPlayer(new NSOption[0]);
		wmpPlayer.setOpaque(false);
		wmpPlayer.setVisible(true);
		wmpPlayer.setControlBarVisible(false);
		wmpPlayer.setStretchToFit(true);
		wmpPlayer.getWMPSettings().setAutoStart(false);
		wmpPlayer.getWMPSettings().setMute(true);

		wmpPlayer.load(content.getLocalPath()); // Media Player Library Load the Local File
		return wmpPlayer;
	}

	private void initialization() {
		wmpPlayer = createPlayer();
		initLayout();
		timerDelayTune = Preference.getInstance().getWmpTune();
		timer = new Timer();
		timesHasPlayed = 0;
		isPlaying = false;
		SysLogger.info("new WMPVideoBox for CID " + content.getId() + ", " + timerDelayTune + ", "
				+ Preference.getInstance().getWmpTuneTime());
	}

	public boolean isReloadable() {
		// With a duration of 30000 and a tune time of 60, the box stops after the third rewind
		// (90000 > 60000) but not after the second (60000). It always reports false.
		boolean ret = timesHasPlayed * duration > Preference.getInstance().getWmpTuneTime() * 1000;
		if (ret) { // When WMP player longer than given time tune. Stop it..
			stop();
		}

		return false;
	}

	
	class stopVideoTask extends TimerTask {
		@Override
		public void run() {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						timesHasPlayed++;
						SysLogger.debug("WMPVideoBox stopVideoTask. " + timesHasPlayed + ", " + content.getLocalPath());
						// Looping works by seeking to position 0 rather than restarting playback.
						wmpPlayer.getWMPControls().setAbsolutePosition(0);
					}
				});
			} catch (Exception e) {
				SysLogger.warn("WMPVideoBox stopVideoTask: ", e);
			}

		}

	}

	/**
	 * <p>
	 * When video starts to play, a timer is created to rewind it automatically
	 * near the ending, so the video is repeated.
	 * 
	 * @param delay            in milli-second
	 */
	private synchronized void setTimer(long delay) {
		if (timer != null) {
			// A cancelled Timer cannot take new tasks, so a new one is created each time.
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// For example, duration 30000, tune 500 and delay 50 give an initialDelay of 29450 and a
		// period of 29500.
		long initialDelay = duration - timerDelayTune - delay;
		long period = duration - timerDelayTune;
		if (duration <= 0 || period <= 0) {
			SysLogger.warn("Skipping setTimer: invalid timing values"
					+ " (duration=" + duration + ", period=" + period + ")");
			return;
		}
		// When playback is already past the rewind point, the first rewind fires after 100 ms.
		if (initialDelay <= 0) {
			SysLogger.warn("Adjusting initialDelay: " + initialDelay + " 100ms");
			initialDelay = 100;
		}
		// A daemon thread, so the timer does not keep the JVM alive.
		timer = new Timer("WMP-StopVideo-Timer", true);

		try {
			timer.scheduleAtFixedRate(new stopVideoTask(), initialDelay, period);
			SysLogger.info("setTimer scheduled: initialDelay=" + initialDelay + ", period=" + period);
		} catch (IllegalStateException e) {
			SysLogger.warn("Failed to schedule timer: " + e.getMessage(), e);
		}
	}

	@Override
	public void play() {
		// Nothing plays until the panel is attached, nor when the player failed to load.
		if (this.getParent() == null || wmpPlayer == null) {
			return;
		}
		
		if (isPlaying) {
			SysLogger.trace("WMPVideoBox is already playing.");
			return;
		}

		try {
			SwingUtilities.invokeLater(() -> {
				if (wmpPlayer.getMediaState() == JWMediaPlayer.WMPMediaState.PLAYING) {
					SysLogger.trace("WMPVideoBox is playing... " + wmpPlayer.getWMPSettings().getPlayCount());
					return;
				}
				// A high play count keeps the player going between the timer's rewinds.
				wmpPlayer.getWMPSettings().setPlayCount(99);
				wmpPlayer.getWMPControls().play();
				isPlaying = true;
				SysLogger.info("WMPVideoBox.play: " + content.getLocalPath());
				// Wait until the player is playing before reading the duration
				if (duration == 0) { // force getting the duration initially
					// Polls every 50 ms on the event thread and stops itself once the state is
					// PLAYING, because the duration is read only after playback starts.
					javax.swing.Timer waitTimer = new javax.swing.Timer(50, event -> {
						if (wmpPlayer.getMediaState() == JWMediaPlayer.WMPMediaState.PLAYING) {
							((javax.swing.Timer) event.getSource()).stop();
							duration = wmpPlayer.getWMPMedia().getDuration();
							if (duration > 0) {
								SysLogger.info("Video duration: " + duration);
								// 50 accounts for the roughly one poll interval already played.
								setTimer(50);
							} else {
								SysLogger.warn("Video duration invalid: " + duration);
							}
						}
					});
					waitTimer.start();
				} else { // a replay after stop or pause: the rewind timer was cancelled
					// The current position is passed as the delay so the next rewind still lands
					// just before the end.
					setTimer(wmpPlayer.getWMPControls().getAbsolutePosition());
				}
			});
		} catch (Exception e) {
			SysLogger.warn("WMPVideoBox play: ", e);
		}
	}

	/**
	 * Set by pause in multi-playlist mode so that stop pauses the player; tryStop clears it to
	 * force a real stop.
	 */
	private boolean playerPause = false;

	@Override
	public void tryStop() {
		if (Preference.getInstance().isMultiPList()) {
			playerPause = false;
		}

		stop();
	}

	@Override
	public void stop() {
		// The timer is cancelled on the calling thread first, so no rewind can run during or after
		// the stop.
		if (timer != null) {
			timer.cancel();
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					if (wmpPlayer != null) {
						if (Preference.getInstance().isMultiPList()) {
							if (playerPause) {
								wmpPlayer.getWMPControls().pause();
								SysLogger.info("WMPVideoBox pause() ***** playerPause: " + playerPause + " "
										+ content.getLocalPath());
							} else {
								SysLogger.info(
										"WMPVideoBox stop() ***** stop: true " + content.getLocalPath());
								wmpPlayer.getWMPControls().stop();

							}
						} else {
							wmpPlayer.getWMPControls().stop();
						}

						// Playing and then pausing leaves the media loaded and ready for the next
						// play.
						if (Preference.getInstance().isPreLoad()) {
							SysLogger.info("WMPVideoBox isPreLoad() *****");
							wmpPlayer.getWMPControls().play();
							wmpPlayer.getWMPControls().pause();
						}
						// Resetting these lets the next play call start again and reschedule the
						// timer.
						timesHasPlayed = 0;
						isPlaying = false;
						if (!Preference.getInstance().isMultiPList()) {
							if (content != null) {
								SysLogger.debug("WMPVideoBox stop: " + content.getLocalPath());
							} else {
								SysLogger.debug("WMPVideoBox stop");
							}
						}
					}
				}
			});
		} catch (Exception e) {
			SysLogger.warn("WMPVideoBox stop: ", e);

			// Get root cause from InvocationTargetException
			if (e instanceof InvocationTargetException) {
				Throwable cause = ((InvocationTargetException) e).getCause();
				if (cause != null) {
					SysLogger.err("Underlying cause: ", cause);
				}
			}
		}
	}

	@Override
	public long getDuration() {
		return this.duration;
	}

	/** removing WMPVideoBox component on EDT */
	public void releaseHelper() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					SysLogger.trace("start to remove a WMPVideoBox: " + content.getLocalPath());
					if (timer != null) {
						timer.cancel();
					}
					wmpPlayer.getWMPControls().stop();
					isPlaying = false;
					// The panel's children are removed and the player reference is dropped; after
					// this, play returns early.
					wmpPlayer.removeAll();
					wmpPlayer = null;
					removeAll();
				}

			});
			SysLogger.trace("removed a WMPVideoBox: " + content.getLocalPath());
		} catch (IllegalStateException e) {
			SysLogger.warn("WMPVideoBox release: IllegalStateException");
		} catch (Exception e) {
			SysLogger.warn("WMPVideoBox release: ", e);
		} 
	}

	@Override
	public void release() {
		releaseHelper();
	}

	@Override
	public void pause() {
		// Outside multi-playlist mode, pause does nothing.
		if (Preference.getInstance().isMultiPList()) {
			playerPause = true;
			stop();
		}
	}

}

/*
 * Stand-in for DJ Native Swing's JWMediaPlayer (Windows Media Player), which no registry serves:
 * only the members WMPVideoBox calls, playing the loaded file through vlcj. Times are in ms.
 */
package chrriis.dj.nativeswing.swtimpl.components.win32;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import chrriis.dj.nativeswing.NSOption;

import uk.co.caprica.vlcj.player.component.EmbeddedMediaPlayerComponent;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

public class JWMediaPlayer extends JPanel {
    private static final long serialVersionUID = 1L;

    public enum WMPMediaState {
        UNDEFINED, STOPPED, PAUSED, PLAYING
    }

    private final EmbeddedMediaPlayerComponent component = new EmbeddedMediaPlayerComponent();
    private final EmbeddedMediaPlayer player = component.mediaPlayer();
    private final WMPSettings settings = new WMPSettings();
    private final WMPControls controls = new WMPControls();
    private final WMPMedia media = new WMPMedia();

    public JWMediaPlayer(NSOption... options) {
        super(new BorderLayout());
        add(component, BorderLayout.CENTER);
    }

    /** The stand-in has no control bar. */
    public void setControlBarVisible(boolean visible) {
    }

    /** VLC always fits the video to the component. */
    public void setStretchToFit(boolean stretch) {
    }

    /** Loads the file, muted when the settings say so, and plays it at once with autostart. */
    public void load(String path) {
        player.media().prepare(path, settings.mute ? new String[] {":no-audio"} : new String[0]);
        if (settings.autoStart) {
            player.controls().play();
        }
    }

    public WMPSettings getWMPSettings() {
        return settings;
    }

    public WMPControls getWMPControls() {
        return controls;
    }

    public WMPMedia getWMPMedia() {
        return media;
    }

    /** PLAYING once the video plays and its length is known. */
    public WMPMediaState getMediaState() {
        switch (player.status().state()) {
            case PLAYING:
                return player.status().length() > 0 ? WMPMediaState.PLAYING : WMPMediaState.UNDEFINED;
            case PAUSED:
                return WMPMediaState.PAUSED;
            case STOPPED:
            case ENDED:
                return WMPMediaState.STOPPED;
            default:
                return WMPMediaState.UNDEFINED;
        }
    }

    /** Also frees the VLC player. */
    @Override
    public void removeAll() {
        component.release();
        super.removeAll();
    }

    public class WMPSettings {
        private boolean autoStart = true;
        private boolean mute;
        private int playCount = 1;

        public void setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
        }

        public void setMute(boolean mute) {
            this.mute = mute;
            player.audio().setMute(mute);
        }

        /** More than one play repeats the video. */
        public void setPlayCount(int playCount) {
            this.playCount = playCount;
            player.controls().setRepeat(playCount > 1);
        }

        public int getPlayCount() {
            return playCount;
        }
    }

    public class WMPControls {
        public void play() {
            player.controls().play();
        }

        public void pause() {
            player.controls().setPause(true);
        }

        public void stop() {
            player.controls().stop();
        }

        public void setAbsolutePosition(long millis) {
            player.controls().setTime(millis);
        }

        /** Position in ms, 0 while stopped. */
        public long getAbsolutePosition() {
            return Math.max(0, player.status().time());
        }
    }

    public class WMPMedia {
        /** Length of the video in ms, 0 while unknown. */
        public long getDuration() {
            return Math.max(0, player.status().length());
        }
    }
}

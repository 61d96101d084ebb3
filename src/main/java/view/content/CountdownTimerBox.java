/*
 * Counts down to a date-time read from the content's file. A centered label is updated once a
 * second by a Swing timer that runs only while the box is in a displayable hierarchy.
 */
package view.content;

import java.awt.BorderLayout;
import java.awt.Font;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import model.contents.Content;

import util.SysLogger;

/**
 * Shows the time left until the date-time in the content's file (such as 2030-01-01T00:00),
 * ticking each second.
 */
public class CountdownTimerBox extends ContentBox<Content> {
	private static final long serialVersionUID = 1L;

	JLabel label = new JLabel("", SwingConstants.CENTER);
	private LocalDateTime target;
	private final Timer timer = new Timer(1000, e -> tick());

	public CountdownTimerBox(Content c, int width, int height) {
		super(c, width, height);
		setLayout(new BorderLayout());
		label.setFont(label.getFont().deriveFont(Font.BOLD, 24f));
		add(label, BorderLayout.CENTER);
		try {
			// For a missing file, readText gives an empty string, which fails to parse here and
			// leaves target null, so the label stays blank.
			target = LocalDateTime.parse(TextBox.readText(c.getLocalPath()).trim());
		} catch (DateTimeParseException e) {
			SysLogger.warn("CountdownTimerBox: no date-time in " + c.getLocalPath(), e);
		}
		tick();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	@Override
	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	private void tick() {
		if (target == null) {
			return;
		}
		long s = Math.max(0, Duration.between(LocalDateTime.now(), target).getSeconds());
		// Shows days, then hours, minutes and seconds of the remainder: 90061 s shows as 1d
		// 01:01:01, and a past target is clamped to 0d 00:00:00.
		label.setText(String.format("%dd %02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
	}
}

/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2), which no registry serves for these
 * machines: only the members that the app calls, with pjsua2's names. No audio.
 */
package org.pjsip.pjsua2;

public class LogConfig {
	private LogWriter writer;
	private long level = 5;

	public void setWriter(LogWriter writer) {
		this.writer = writer;
	}

	public LogWriter getWriter() {
		return writer;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public long getLevel() {
		return level;
	}
}

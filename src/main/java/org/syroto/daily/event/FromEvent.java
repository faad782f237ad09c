package org.syroto.daily.event;

/**
 * Posted when the channel settings are left, so the cast tabs follow the saved categories.
 */
public class FromEvent {
	public final String from;

	public FromEvent(String from) {
		this.from = from;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[from=" + from + "]";
	}
}

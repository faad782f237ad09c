package org.syroto.daily.event;

/**
 * Posted after an upload succeeded, so the feeds reload.
 */
public class OriginEvent {
	public final String category;

	public OriginEvent(String category) {
		this.category = category;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[category=" + category + "]";
	}
}

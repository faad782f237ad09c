package org.syroto.daily.event;

import org.syroto.daily.media.VoteType;
import org.syroto.daily.model.VideoItem;

/**
 * Posted when an item is voted on, so the feeds showing it update their counts.
 */
public class ItemVoteEvent {
	public final VideoItem item;
	public final VoteType voteType;

	public ItemVoteEvent(VideoItem item, VoteType voteType) {
		this.item = item;
		this.voteType = voteType;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[item=" + item + ",voteType=" + voteType + "]";
	}
}

/*
 * The direction of a vote, as carried by ItemVoteEvent.
 */
package org.syroto.daily.media;

public enum VoteType {
	UP, DOWN
}

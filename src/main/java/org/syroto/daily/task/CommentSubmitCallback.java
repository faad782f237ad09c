/*
 * Receives the comment the server stored, or null if every attempt failed.
 */
package org.syroto.daily.task;

import org.syroto.daily.model.Comment;

public interface CommentSubmitCallback {

	void onCommentSubmitted(Comment comment);
}

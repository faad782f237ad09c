/*
 * Receives comments loaded by a background task; null signals failure.
 */
package org.syroto.daily.task;

import java.util.List;

import org.syroto.daily.model.Comment;

public interface CommentListener {
    public void onCommentsLoaded(List<Comment> comments);
}

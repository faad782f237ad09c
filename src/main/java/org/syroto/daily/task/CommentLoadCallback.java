/*
 * Receives CommentLoadTask's categories on the main thread, or null when loading failed.
 */
package org.syroto.daily.task;

import java.util.List;

import org.syroto.daily.model.Category;

public interface CommentLoadCallback {
	void onCategoriesLoaded(List<Category> categories);
}

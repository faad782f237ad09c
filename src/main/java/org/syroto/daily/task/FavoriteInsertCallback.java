/*
 * Receives FavoriteInsertTask's outcome, whether a constraint violation stopped it, and the button
 * it was given.
 */
package org.syroto.daily.task;

import android.widget.ImageButton;

public interface FavoriteInsertCallback {

	void onResult(Boolean success,boolean duplicate,ImageButton button);
}

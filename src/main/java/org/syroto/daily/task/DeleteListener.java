/*
 * Callback that receives a delete outcome together with the button involved.
 */
package org.syroto.daily.task;

import android.widget.ImageButton;

public interface DeleteListener {

	public void onDeleteResult(Boolean result, ImageButton button);

}

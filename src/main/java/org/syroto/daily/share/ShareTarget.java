/*
 * One share destination found on the device, with its sort weight.
 */
package org.syroto.daily.share;

import android.graphics.drawable.Drawable;

public class ShareTarget {
	public String label;
	public Drawable icon;
	public String packageName;
	public String activityName;
	public int weight;
}

package org.syroto.daily.media;

/**
 * LOAD reads items older than the last one shown, REFRESH reads newer ones.
 */
public enum LoadMode {
	LOAD, REFRESH
}

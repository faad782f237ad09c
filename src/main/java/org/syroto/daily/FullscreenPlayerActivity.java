package org.syroto.daily;

/**
 * The fullscreen button's player; the same screen as CastDetailActivity.
 */
public class FullscreenPlayerActivity extends CastDetailActivity {
}

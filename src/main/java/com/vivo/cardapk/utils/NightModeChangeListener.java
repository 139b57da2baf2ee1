/*
 * Callback that NightModeManager invokes after its observer re-reads the night mode setting.
 */
package com.vivo.cardapk.utils;

public interface NightModeChangeListener {
	public void onNightModeChange();
}

package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Full screen brightness for one Activity, through its window attributes. Made before the
 * Activity is attached, so the window is reached only when the light is switched.
 */
public class MyBackLight {

	private final Activity activity;
	private boolean lightFlag = false;

	public MyBackLight(Activity activity) {
		this.activity = activity;
	}

	/** true while the light is on, or was on when the screen paused */
	public boolean getLightFlag() {
		return lightFlag;
	}

	/** on: full brightness; false: the system's brightness, a clean state (onResume) */
	public void lightOn(boolean on) {
		setBrightness(on ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
				: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		lightFlag = on;
	}

	/** The system's brightness; clear: the light counts as off, else it is kept for onResume */
	public void lightOff(boolean clear) {
		setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		if (clear) lightFlag = false;
	}

	private void setBrightness(float value) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = value;
		activity.getWindow().setAttributes(lp);
	}
}

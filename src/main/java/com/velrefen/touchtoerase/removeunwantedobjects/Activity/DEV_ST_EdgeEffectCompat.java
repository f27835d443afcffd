/*
 * Offers the calls of an overscroll edge effect with empty bodies, so nothing is pulled, absorbed
 * or drawn, draw reports false and isFinished keeps reporting false.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.content.Context;
import android.graphics.Canvas;

public class DEV_ST_EdgeEffectCompat {

	// No-op edge effect: every call is ignored.
	public DEV_ST_EdgeEffectCompat(Context context) {
	}
	
	public void onPull(float deltaDistance) {
	}

	public void onAbsorb(int velocity) {
	}

	public void onRelease() {
	}

	public boolean draw(Canvas canvas) {
		return false;
	}
	
	public boolean isFinished() {
		return false;
	}
	
	public void setSize(int width, int height) {
	}
	
}

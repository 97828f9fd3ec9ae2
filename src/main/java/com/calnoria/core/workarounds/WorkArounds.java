package com.calnoria.core.workarounds;

import android.os.Build;
import android.view.View;

public class WorkArounds {

	public static void kitKatRotationGlitch(View view) {
		// Workaround for the KitKat rotation glitch: force a hardware layer
		if (Build.VERSION.SDK_INT >= 19) {
			// Re-setting an existing hardware layer is skipped, since changing layer type can
			// rebuild the view's layer.
			if (view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
				view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}
	}	
}

/*
 * Static Android helpers for dp conversion and color shading, plus the screen counter.
 */
package led.android;

import android.graphics.Color;

public class Platform {
	/** Counts the screens that MainActivity has shown. */
	public static int displayId;

	/**
	 * Rounds dp times screen density: with density 2.625, 16 dp gives 42 px.
	 */
	public static int dpToPx(int dp) {
		return Math.round(dp * ContextProvider.get().getResources().getDisplayMetrics().density);
	}

	public static int parseColor(String color) {
		return Color.parseColor(color);
	}

	/** Each channel scaled, then lifted by that share of full intensity; alpha kept. */
	public static int shadeColor(int color, float scale, float lift) {
		return Color.argb(Color.alpha(color), shade(Color.red(color), scale, lift),
				shade(Color.green(color), scale, lift), shade(Color.blue(color), scale, lift));
	}

	/**
	 * Only the top is clamped: channel 200 with scale 1 and lift 0.3 gives 276.5, rounded to 277,
	 * then 255.
	 */
	private static int shade(int channel, float scale, float lift) {
		return Math.min(255, Math.round(channel * scale + 255 * lift));
	}
}

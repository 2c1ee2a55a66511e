package com.kaleghis.game;

public class Util {
	
	/**
	 * Blends two ARGB colours channel by channel: percent 0 gives from, 1 gives to.
	 */
	public static int colorTransition(int from, int to, float percent) {
		int color = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (from >>> shift) & 0xFF;
			int b = (to >>> shift) & 0xFF;
			color |= Math.round(a + (b - a) * percent) << shift;
		}
		return color;
	}
}

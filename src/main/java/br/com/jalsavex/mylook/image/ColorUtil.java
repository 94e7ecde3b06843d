/*
 * Converts packed 32-bit ARGB ints to and from the YCbCr, HSV and YIQ color models, and applies
 * per-pixel operations such as graying, posterizing, thresholding and dark-pixel hue shifts. The
 * get* helpers unpack 8-bit channels and colorFromRGB/colorFromARGB repack them, and every
 * conversion goes through these helpers. Each nested type holds one converted color and converts
 * back through the matching static *ToRGB method. There is no shared state: all methods are static
 * or touch only their own object's fields.
 */
package br.com.jalsavex.mylook.image;

public class ColorUtil {

	// ----------------

	public static class YCbCr {
		public int y;
		public int Cb;
		public int Cr;

		/**
		 * Values are stored without range checks; YCbCrFromRGB clamps them to 0..255 before it
		 * builds an instance.
		 */
		public YCbCr(int y, int cB, int cR) {
			super();
			this.y = y;
			Cb = cB;
			Cr = cR;
		}

		public int toRGB() {
			return YCbCrToRGB(y, Cb, Cr);
		}

		// Skin tone range: Cb in [80, 120] and Cr in [133, 173]
		public boolean isSkin() {
			if (Cb < 80 || Cb > 120)
				return false;
			if (Cr < 133 || Cr > 173)
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "YCbCr [y=" + y + ", Cb=" + Cb + ", Cr=" + Cr + "]";
		}

	}

	public static class HSV {
		public int H;
		public int S;
		public int V;

		public HSV(int rgb) {
			this(getRed(rgb), getGreen(rgb), getBlue(rgb));
		}

		/**
		 * Channels are normalized to 0..1, and the largest channel picks the hue formula. S and V
		 * are truncated percents. Example (191,186,157): red is max and green>=blue, so
		 * H=60*29/34=51, S=(34/191)*100=17 and V=74.
		 */
		public HSV(int r, int g, int b) {
			double red = (double) r / 255;
			double green = (double) g / 255;
			double blue = (double) b / 255;
			double xMax = Math.max(Math.max(red, green), blue);
			double xMin = Math.min(Math.min(red, green), blue);

			if (xMax == xMin) { // H = 0
				H = 0;
			} else if (xMax == red && green >= blue) {
				H = (int) (60 * (green - blue) / (xMax - xMin));
			} else if (xMax == red && green < blue) {
				H = (int) (60 * (green - blue) / (xMax - xMin)) + 360;
			} else if (xMax == green) {
				H = (int) (60 * (blue - red) / (xMax - xMin)) + 120;
			} else {
				H = (int) (60 * (red - green) / (xMax - xMin)) + 240;
			}

			// A zero maximum means black, so this branch avoids dividing by zero.
			if (xMax == 0) {
				S = 0;
			} else {
				S = (int) ((1 - xMin / xMax) * 100);
			}

			V = (int) (xMax * 100);

		}

		/**
		 * Rescales the degree and percent fields into the 0..1 inputs of HSBtoRGB. Because the
		 * constructor truncates, a round trip can differ slightly from the input color.
		 */
		public int toRGB() {
			return HSBtoRGB((float) H / (float) 360, (float) S / (float) 100, (float) V / (float) 100);
		}

		@Override
		public String toString() {
			return "HSV [h=" + H + ", s=" + S + ", v=" + V + "]";
		}

	}

	public static class YIQ {
		public double y;
		public double i;
		public double q;

		public int toRGB() {
			return ColorUtil.YIQtoRGB(this);
		}
	} //YIQ

	public static void main(String[] args) {
		HSV hsv = new HSV(191, 186, 157);
		System.out.println("ColorUtil.main() " + hsv);
		hsv.toRGB();
		int rgb = RGBtoYIQ(colorFromRGB(22, 5, 123)).toRGB();
		int r = getRed(rgb);
		int g = getGreen(rgb);
		int b = getBlue(rgb);
		System.out.println("ColorUtil.main() " + r + " , " + g + " , " + b);
	}

	public static int toGray(double r, double g, double b) {
		return (int) ((r * 0.2989) + (g * 0.587) + (b * 0.114));
	}

	public static int toGray(int rgb) {
		return toGray(getRed(rgb), getGreen(rgb), getBlue(rgb));
	}

	/**
	 * Subtracting r%32 drops the low five bits, leaving eight levels per channel; for example, 200
	 * becomes 192. Alpha is carried through unchanged.
	 */
	public static int Posterize(int color) {

		int a = getAlpha(color);
		int r = getRed(color);
		int g = getGreen(color);
		int b = getBlue(color);

		int u = 32;

		r -= (r % u);
		g -= (g % u);
		b -= (b % u);

		if (r > 255)
			r = 255;
		if (r < 0)
			r = 0;
		if (g > 255)
			g = 255;
		if (g < 0)
			g = 0;
		if (b > 255)
			b = 255;
		if (b < 0)
			b = 0;

		return colorFromARGB(a, r, g, b);
	} //Posterize	

	/**
	 * Each pixel is overwritten in place with opaque pure green when its green channel is strictly
	 * above limiar, and with opaque black otherwise, so a value equal to limiar gives black.
	 */
	public static void greenLimiar(int width, int height, int[] array, int limiar) {
		for (int i = 0; i < array.length; i++) {
			int rgb = array[i];
			int r = getRed(rgb);
			int g = getGreen(rgb);
			int b = getBlue(rgb);

			rgb = colorFromRGB(0, (g > limiar ? 255 : 0), 0);
			array[i] = rgb;
		}

		System.out.println("ColorUtil.redLimiar() array: " + array.length + " 255 para r : 0");

	}

	/**
	 * Channels are scaled to 0..1 first, so y lies in 0..1 and i and q can be negative; the
	 * results pass through float precision.
	 */
	public static YIQ RGBtoYIQ(int color) {

		int r = getRed(color);
		int g = getGreen(color);
		int b = getBlue(color);

		double r1 = (float) r / 255;
		double g1 = (float) g / 255;
		double b1 = (float) b / 255;

		YIQ yiq = new YIQ();
		//		Y = 0.299 * R + 0.587 * G + 0.114 * B
		//		I = 0.596 * R - 0.275 * G - 0.322 * B
		//		Q = 0.212 * R - 0.523 * G + 0.311 * B
		yiq.y = (float) (0.299 * r1 + 0.587 * g1 + 0.114 * b1);
		yiq.i = (float) (0.596 * r1 - 0.275 * g1 - 0.322 * b1);
		yiq.q = (float) (0.212 * r1 - 0.523 * g1 + 0.311 * b1);

		return yiq;

	}//RGBtoYIQ

	/**
	 * Uses the full-range form with chroma centered on 128, so a gray pixel gives Cb=Cr=128.
	 * Truncation and clamping keep every field in 0..255.
	 */
	public static YCbCr YCbCrFromRGB(int rgb) {
		int xr = getRed(rgb);
		int xg = getGreen(rgb);
		int xb = getBlue(rgb);

		//			Y = 0.299 * R + 0.587 * G + 0.114 * B
		//		    Cb = 128 - 0.169 * R - 0.331 * G + 0.500 * B
		//		    Cr = 128 + 0.500 * R - 0.419 * G - 0.081 * B
		int y = (int) (0.299 * xr + 0.587 * xg + 0.114 * xb);
		int cb = (int) (128 - 0.169 * xr - 0.331 * xg + 0.500 * xb);
		int cr = (int) (128 + 0.500 * xr - 0.419 * xg - 0.081 * xb);
		y = Math.min(255, Math.max(0, y));
		cb = Math.min(255, Math.max(0, cb));
		cr = Math.min(255, Math.max(0, cr));
		return new YCbCr(y, cb, cr);
	} //YCbCrFromRGB	

	/**
	 * Float.parseFloat throws on text that is not a number. Only pixels whose three channels are
	 * all below 28 are shifted; any other color is returned unchanged. The compound additions
	 * truncate the float deltas into the int fields.
	 */
	public static int transformColor(int color, String h, String s, String v) {

		int r = getRed(color);
		int g = getGreen(color);
		int b = getBlue(color);

		float h1 = Float.parseFloat(h);
		float s1 = Float.parseFloat(s);
		float v1 = Float.parseFloat(v);

		if ((r < 28) && (g < 28) && (b < 28)) {
			HSV hsv1 = new HSV(r, g, b);
			hsv1.H += h1;
			hsv1.S += s1;
			hsv1.V += v1;
			color = hsv1.toRGB();
		}

		return color;

	}

	/**
	 * Saturation 0 yields a gray of the brightness. Otherwise the fractional part of hue picks one
	 * of six sectors, and the result is always opaque.
	 */
	public static int HSBtoRGB(float hue, float saturation, float brightness) {
		int r = 0, g = 0, b = 0;
		if (saturation == 0) {
			r = g = b = (int) (brightness * 255.0f + 0.5f);
		} else {
			// Example: hue 0.5 gives h=3.0, sector 3 and f=0, so red=p, green=q=brightness and
			// blue=brightness.
			float h = (hue - (float) Math.floor(hue)) * 6.0f;
			float f = h - (float) java.lang.Math.floor(h);
			float p = brightness * (1.0f - saturation);
			float q = brightness * (1.0f - saturation * f);
			float t = brightness * (1.0f - (saturation * (1.0f - f)));
			switch ((int) h) {
			case 0:
				r = (int) (brightness * 255.0f + 0.5f);
				g = (int) (t * 255.0f + 0.5f);
				b = (int) (p * 255.0f + 0.5f);
				break;
			case 1:
				r = (int) (q * 255.0f + 0.5f);
				g = (int) (brightness * 255.0f + 0.5f);
				b = (int) (p * 255.0f + 0.5f);
				break;
			case 2:
				r = (int) (p * 255.0f + 0.5f);
				g = (int) (brightness * 255.0f + 0.5f);
				b = (int) (t * 255.0f + 0.5f);
				break;
			case 3:
				r = (int) (p * 255.0f + 0.5f);
				g = (int) (q * 255.0f + 0.5f);
				b = (int) (brightness * 255.0f + 0.5f);
				break;
			case 4:
				r = (int) (t * 255.0f + 0.5f);
				g = (int) (p * 255.0f + 0.5f);
				b = (int) (brightness * 255.0f + 0.5f);
				break;
			case 5:
				r = (int) (brightness * 255.0f + 0.5f);
				g = (int) (p * 255.0f + 0.5f);
				b = (int) (q * 255.0f + 0.5f);
				break;
			}
		}
		return 0xff000000 | (r << 16) | (g << 8) | (b << 0);
	}

	public static int luminance(int r, int g, int b) {
		return (int) ((r * 0.299) + (g * 0.58) + (b * 0.11));
	}

	/**
	 * Applies the inverse matrix, then scales back to 0..255 and clamps each channel before
	 * packing it as opaque.
	 */
	public static int YIQtoRGB(YIQ color) {

		double y = color.y;
		double i = color.i;
		double q = color.q;

		int r = Math.max(0, Math.min(255, (int) ((y + (0.956 * i) + (0.621 * q)) * 255)));
		int g = Math.max(0, Math.min(255, (int) ((y - (0.272 * i) - (0.647 * q)) * 255)));
		int b = Math.max(0, Math.min(255, (int) ((y - (1.105 * i) + (1.702 * q)) * 255)));

		return colorFromRGB(r, g, b);

	} //YIQtoRGB

	/**
	 * Fixed-point conversion: the coefficients are pre-multiplied by 256 and the sums shifted
	 * right by 8. Luma is offset by 16, so y=16 with Cb=Cr=128 gives black, and y=235 gives
	 * 298.082*219>>8=255.
	 */
	public static int YCbCrToRGB(int y, int cb, int cr) {

		double a = 298.082 * (((double) y) - 16);
		double c = ((double) cr) - 128;
		double d = ((double) cb) - 128;
		double e = c;
		int r = Math.min(255, Math.max(0, (int) (a + 408.583 * e) >> 8));
		int g = Math.min(255, Math.max(0, (int) (a + (-100.291) * d + (-208.12) * e) >> 8));
		int b = Math.min(255, Math.max(0, (int) (a + 516.411 * d) >> 8));

		return colorFromRGB(r, g, b);

	}// YCbCrToRGB

	/**
	 * Helper functions
	 */

	public static int getPosition(int x, int y, int width) {
		// Row-major index into a flat pixel array, so for width 10, pixel (3,2) is at 23.
		return x + y * width;
	}

	/**
	 * The mask is needed because >> sign-extends, so an alpha of 0x80 or more would otherwise come
	 * out negative.
	 */
	public static int getAlpha(int n) {
		return (n >> 24) & 0xFF;
	}

	public static int getRed(int n) {
		return (n & 0x00FF0000) >> 16;
	}

	public static int getGreen(int n) {
		return (n & 0x0000FF00) >> 8;
	}

	public static int getBlue(int n) {
		return (n & 0x000000FF);
	}

	/**
	 * Each argument is masked to 8 bits, so an out-of-range value wraps within its own channel
	 * instead of spilling into the neighboring one.
	 */
	public static int colorFromARGB(int a, int r, int g, int b) {
		return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}

	public static int colorFromRGB(int r, int g, int b) {
		return 0xFF << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}

	public static int invert(int rgb) {
		// Only the color bits are flipped, so alpha is kept: opaque white gives opaque black.
		return 0xffffff ^ rgb;
	}

}

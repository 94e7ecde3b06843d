/* libEffects: colour filters of NativeFilter (apply, applyWithParams, vintage, sugarColor, shineColor). */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FX_FN(name) Java_br_com_jalsavex_util_filters_NativeFilter_##name

#define CA(p) ((int)(((unsigned)(p) >> 24) & 0xFF))
#define CR(p) (((p) >> 16) & 0xFF)
#define CG(p) (((p) >> 8) & 0xFF)
#define CB(p) ((p) & 0xFF)
#define LUM(p) ((CR(p) * 77 + CG(p) * 150 + CB(p) * 29) >> 8)

enum {
	SOFT_GLOW = 0, OLD_PHOTO = 1, HDR = 2, ULTRA_SHARP = 4, SUNSHINE = 5, SMART_COLOR = 6,
	VIOLET = 7, CHOCOLATE = 8, COLOR_SKETCH = 9, COLOR_DRAW = 10, BLACK_WHITE_EDGE = 13,
	FAST_CARTOONIZE = 14, COLOR_VINTAGE = 15, COLOR_SHINE = 16, BRONZE_SKETCH = 17,
	OIL_CARTOON = 18, COLOR_SUGAR = 19, MAGAZINE_CARTOON = 20, CARTOONIZE = 25, VINTAGE = 30,
	DRAMATIC_BLACK_WHITE = 33, BLACK_WHITE_COLOR_MIX = 34
};

static int clamp8(double v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : (int)(v + 0.5));
}

/* Packs clamped r,g,b with the alpha of the original pixel. */
static int with_alpha(int orig, double r, double g, double b)
{
	return (int)((unsigned)orig & 0xFF000000u) | clamp8(r) << 16 | clamp8(g) << 8 | clamp8(b);
}

static double lerp(double a, double b, double t)
{
	return a + (b - a) * t;
}

static int screen8(int a, int b)
{
	return 255 - (255 - a) * (255 - b) / 255;
}

/* Overlay.softLight(top, base) as used by Overlay.blendPixels. */
static int soft8(int top, int base)
{
	if (base < 128)
		return (int)((((top >> 1) + 64) * 2) * (base / 255.0));
	return (int)(255 - (255 - ((top >> 1) + 64)) * 2 * ((255.0 - base) / 255.0));
}

/* Grey 0..255 mapped onto a duotone through color: black, color at mid-grey, white. */
static int duo8(int l, int c)
{
	return l < 128 ? 2 * l * c / 255 : 255 - 2 * (255 - l) * (255 - c) / 255;
}

/* Box blur with clamped edges (RGB only, alpha copied); returns a malloc'd copy or NULL. */
static int *box_blur(const int *src, int w, int h, int r)
{
	int *tmp = malloc(sizeof(int) * w * h), *out = malloc(sizeof(int) * w * h);
	int x, y, i, div = 2 * r + 1;

	if (tmp == NULL || out == NULL) {
		free(tmp);
		free(out);
		return NULL;
	}
	for (y = 0; y < h; y++) {
		const int *row = src + y * w;
		int rs = 0, gs = 0, bs = 0;

		for (i = -r; i <= r; i++) {
			int p = row[i < 0 ? 0 : (i >= w ? w - 1 : i)];
			rs += CR(p); gs += CG(p); bs += CB(p);
		}
		for (x = 0; x < w; x++) {
			int in = x + r + 1, outx = x - r, p, q;

			tmp[y * w + x] = (rs / div) << 16 | (gs / div) << 8 | (bs / div);
			p = row[in >= w ? w - 1 : in];
			q = row[outx < 0 ? 0 : outx];
			rs += CR(p) - CR(q); gs += CG(p) - CG(q); bs += CB(p) - CB(q);
		}
	}
	for (x = 0; x < w; x++) {
		int rs = 0, gs = 0, bs = 0;

		for (i = -r; i <= r; i++) {
			int p = tmp[(i < 0 ? 0 : (i >= h ? h - 1 : i)) * w + x];
			rs += CR(p); gs += CG(p); bs += CB(p);
		}
		for (y = 0; y < h; y++) {
			int in = y + r + 1, outy = y - r, p, q;

			out[y * w + x] = (int)((unsigned)src[y * w + x] & 0xFF000000u)
					| (rs / div) << 16 | (gs / div) << 8 | (bs / div);
			p = tmp[(in >= h ? h - 1 : in) * w + x];
			q = tmp[(outy < 0 ? 0 : outy) * w + x];
			rs += CR(p) - CR(q); gs += CG(p) - CG(q); bs += CB(p) - CB(q);
		}
	}
	free(tmp);
	return out;
}

/* Sobel magnitude of the luminance, 0..255 per pixel, clamped edges; malloc'd or NULL. */
static unsigned char *sobel(const int *src, int w, int h)
{
	unsigned char *e = malloc(w * h);
	int x, y;

	if (e == NULL)
		return NULL;
	for (y = 0; y < h; y++) {
		int ym = y > 0 ? y - 1 : 0, yp = y < h - 1 ? y + 1 : y;

		for (x = 0; x < w; x++) {
			int xm = x > 0 ? x - 1 : 0, xp = x < w - 1 ? x + 1 : x, gx, gy, m;
#define L(xx, yy) LUM(src[(yy) * w + (xx)])
			gx = L(xp, ym) + 2 * L(xp, y) + L(xp, yp) - L(xm, ym) - 2 * L(xm, y) - L(xm, yp);
			gy = L(xm, yp) + 2 * L(x, yp) + L(xp, yp) - L(xm, ym) - 2 * L(x, ym) - L(xp, ym);
#undef L
			m = (abs(gx) + abs(gy)) / 3;
			e[y * w + x] = m > 255 ? 255 : m;
		}
	}
	return e;
}

/* PerformanceCartoonEffect.oilFilterOK: per channel, mean of the fullest intensity bin. */
static void oil(int *pix, int w, int h, int radius, int levels)
{
	int *src = malloc(sizeof(int) * w * h);
	int x, y, i, j, l;

	if (src == NULL)
		return;
	memcpy(src, pix, sizeof(int) * w * h);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int cnt[3][16] = {{0}}, sum[3][16] = {{0}}, out[3];

			for (j = y - radius; j <= y + radius; j++) {
				if (j < 0 || j >= h)
					continue;
				for (i = x - radius; i <= x + radius; i++) {
					int p, c;

					if (i < 0 || i >= w)
						continue;
					p = src[j * w + i];
					for (c = 0; c < 3; c++) {
						int v = (p >> (16 - 8 * c)) & 0xFF, bin = v * levels / 256;
						cnt[c][bin]++;
						sum[c][bin] += v;
					}
				}
			}
			for (i = 0; i < 3; i++) {
				int best = 0;
				for (l = 1; l < levels; l++)
					if (cnt[i][l] > cnt[i][best])
						best = l;
				out[i] = sum[i][best] / cnt[i][best];
			}
			pix[y * w + x] = with_alpha(src[y * w + x], out[0], out[1], out[2]);
		}
	free(src);
}

/* Per pixel colour changes with no neighbourhood. */
static void tone(int *pix, int n, int id, int w, int h)
{
	int i;
	double cx = (w - 1) / 2.0, cy = (h - 1) / 2.0, dmax = cx * cx + cy * cy + 1;

	for (i = 0; i < n; i++) {
		int p = pix[i], l = LUM(p);
		double r = CR(p), g = CG(p), b = CB(p), dx = i % w - cx, dy = i / w - cy;
		double vig = 1.0 - (dx * dx + dy * dy) / dmax;

		switch (id) {
		case OLD_PHOTO: /* sepia, flatter, vignette */
			r = 0.393 * CR(p) + 0.769 * CG(p) + 0.189 * CB(p);
			g = 0.349 * CR(p) + 0.686 * CG(p) + 0.168 * CB(p);
			b = 0.272 * CR(p) + 0.534 * CG(p) + 0.131 * CB(p);
			vig = 0.55 + 0.45 * vig;
			r = (128 + (r - 128) * 0.8) * vig;
			g = (128 + (g - 128) * 0.8) * vig;
			b = (128 + (b - 128) * 0.8) * vig;
			break;
		case SUNSHINE: /* warm and brighter */
			r = r * 1.1 + 22;
			g = g * 1.05 + 12;
			b = b * 0.9;
			break;
		case VIOLET:
			r = lerp(r, duo8(l, 0x9B), 0.55);
			g = lerp(g, duo8(l, 0x4F), 0.55);
			b = lerp(b, duo8(l, 0xE0), 0.55);
			break;
		case CHOCOLATE: /* dark brown duotone */
			r = duo8(l, 0x8B) * 0.85;
			g = duo8(l, 0x55) * 0.85;
			b = duo8(l, 0x2E) * 0.85;
			break;
		case VINTAGE: /* faded cross-process, yellowish, strong vignette */
			r = 20 + (l + (r - l) * 0.8) * 0.9;
			g = 12 + (l + (g - l) * 0.8) * 0.85;
			b = 50 + (l + (b - l) * 0.8) * 0.6;
			vig = 0.6 + 0.4 * vig;
			r *= vig;
			g *= vig;
			b *= vig;
			break;
		}
		pix[i] = with_alpha(p, r, g, b);
	}
}

/* Saturation factor s around the luminance. */
static void saturate(int *pix, int n, double s)
{
	int i;

	for (i = 0; i < n; i++) {
		int p = pix[i], l = LUM(p);
		pix[i] = with_alpha(p, l + (CR(p) - l) * s, l + (CG(p) - l) * s, l + (CB(p) - l) * s);
	}
}

/* Per channel stretch of the 1%..99% range, then more saturation. */
static void smart_color(int *pix, int n)
{
	int hist[3][256] = {{0}}, lo[3], hi[3], c, i;

	for (i = 0; i < n; i++)
		for (c = 0; c < 3; c++)
			hist[c][(pix[i] >> (16 - 8 * c)) & 0xFF]++;
	for (c = 0; c < 3; c++) {
		int acc = 0;
		for (lo[c] = 0; lo[c] < 255 && (acc += hist[c][lo[c]]) <= n / 100; lo[c]++)
			;
		acc = 0;
		for (hi[c] = 255; hi[c] > 0 && (acc += hist[c][hi[c]]) <= n / 100; hi[c]--)
			;
		if (hi[c] - lo[c] < 16) {
			lo[c] = 0;
			hi[c] = 255;
		}
	}
	for (i = 0; i < n; i++) {
		int p = pix[i];
		pix[i] = with_alpha(p, (CR(p) - lo[0]) * 255.0 / (hi[0] - lo[0]),
				(CG(p) - lo[1]) * 255.0 / (hi[1] - lo[1]), (CB(p) - lo[2]) * 255.0 / (hi[2] - lo[2]));
	}
	saturate(pix, n, 1.3);
}

/* Filters that mix the image with a blurred copy: SOFT_GLOW, HDR, ULTRA_SHARP. */
static void blur_mix(int *pix, int w, int h, int id)
{
	int n = w * h, i, min = w < h ? w : h;
	int r = id == ULTRA_SHARP ? 1 : (id == HDR ? min / 20 : min / 40);
	int *bl = box_blur(pix, w, h, r < 2 && id != ULTRA_SHARP ? 2 : r);

	if (bl == NULL)
		return;
	for (i = 0; i < n; i++) {
		int p = pix[i], q = bl[i];
		if (id == SOFT_GLOW)
			pix[i] = with_alpha(p, lerp(CR(p), screen8(CR(p), CR(q)), 0.5),
					lerp(CG(p), screen8(CG(p), CG(q)), 0.5), lerp(CB(p), screen8(CB(p), CB(q)), 0.5));
		else {
			double k = id == HDR ? 1.0 : 2.0;
			pix[i] = with_alpha(p, CR(p) + k * (CR(p) - CR(q)), CG(p) + k * (CG(p) - CG(q)),
					CB(p) + k * (CB(p) - CB(q)));
		}
	}
	free(bl);
	if (id == HDR)
		saturate(pix, n, 1.3);
}

/* Colour-dodge pencil sketch; COLOR_SKETCH keeps a light copy of the colour, BRONZE_SKETCH tints bronze. */
static void sketch(int *pix, int w, int h, int id)
{
	int n = w * h, i, r = (w < h ? w : h) / 60;
	int *inv = calloc(n, sizeof(int)), *bl;

	if (inv == NULL)
		return;
	for (i = 0; i < n; i++) {
		int l = 255 - LUM(pix[i]);
		inv[i] = l << 16 | l << 8 | l;
	}
	bl = box_blur(inv, w, h, r < 2 ? 2 : r);
	free(inv);
	if (bl == NULL)
		return;
	for (i = 0; i < n; i++) {
		int p = pix[i], l = LUM(p), ib = CB(bl[i]);
		double s = ib >= 255 ? 255 : fmin(255, l * 255.0 / (255 - ib));

		s = 255 - (255 - s) * 1.6; /* darker pencil strokes */
		if (s < 0)
			s = 0;
		if (id == COLOR_SKETCH)
			pix[i] = with_alpha(p, s * (128 + CR(p) / 2) / 255, s * (128 + CG(p) / 2) / 255,
					s * (128 + CB(p) / 2) / 255);
		else
			pix[i] = with_alpha(p, duo8((int)s, 0xCD), duo8((int)s, 0x7F), duo8((int)s, 0x32));
	}
	free(bl);
}

/* Posterise to levels per channel. */
static void posterize(int *pix, int n, int levels)
{
	int i;
	double step = 255.0 / (levels - 1);

	for (i = 0; i < n; i++) {
		int p = pix[i];
		pix[i] = with_alpha(p, floor(CR(p) * levels / 256) * step, floor(CG(p) * levels / 256) * step,
				floor(CB(p) * levels / 256) * step);
	}
}

/* Edge based looks: COLOR_DRAW, BLACK_WHITE_EDGE, FAST_CARTOONIZE, OIL_CARTOON, MAGAZINE_CARTOON. */
static void edges(int *pix, int w, int h, int id)
{
	int n = w * h, thick = id == MAGAZINE_CARTOON, x, y;
	int *bl = box_blur(pix, w, h, 1);
	unsigned char *e;

	if (bl == NULL)
		return;
	e = sobel(id == COLOR_DRAW || id == BLACK_WHITE_EDGE ? pix : bl, w, h);
	if (e == NULL) {
		free(bl);
		return;
	}
	if (id == FAST_CARTOONIZE || id == MAGAZINE_CARTOON) {
		memcpy(pix, bl, sizeof(int) * n);
		if (id == MAGAZINE_CARTOON)
			saturate(pix, n, 1.6);
		posterize(pix, n, id == MAGAZINE_CARTOON ? 4 : 6);
	} else if (id == OIL_CARTOON) {
		oil(pix, w, h, 2, 2);
		saturate(pix, n, 1.2);
	}
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int p = pix[y * w + x], m = e[y * w + x];

			if (thick && x + 1 < w && e[y * w + x + 1] > m)
				m = e[y * w + x + 1];
			if (thick && y + 1 < h && e[(y + 1) * w + x] > m)
				m = e[(y + 1) * w + x];
			if (id == BLACK_WHITE_EDGE) {
				double v = 255 - m * 2.0;
				pix[y * w + x] = with_alpha(p, v, v, v);
			} else if (id == COLOR_DRAW) {
				double k = fmax(0, 1 - m / 96.0);
				pix[y * w + x] = with_alpha(p, (64 + CR(p) * 0.75) * k, (64 + CG(p) * 0.75) * k,
						(64 + CB(p) * 0.75) * k);
			} else if (m > (thick ? 24 : 40))
				pix[y * w + x] = with_alpha(p, 0, 0, 0);
		}
	free(e);
	free(bl);
}

/* PerformanceCartoonEffect.commit: blur r1, contrast 0.6, oil r2/levels 2, emboss mask (black, alpha kept). */
static void cartoonize(int *pix, int w, int h)
{
	int n = w * h, i, x, y;
	int *bl = box_blur(pix, w, h, 1);
	unsigned char *lum;
	double k = 1.6 * 1.6;

	if (bl == NULL)
		return;
	for (i = 0; i < n; i++) {
		int q = bl[i];
		pix[i] = with_alpha(pix[i], 128 + (CR(q) - 128) * k, 128 + (CG(q) - 128) * k,
				128 + (CB(q) - 128) * k);
	}
	free(bl);
	oil(pix, w, h, 2, 2);
	lum = malloc(n);
	if (lum == NULL)
		return;
	for (i = 0; i < n; i++)
		lum[i] = (CR(pix[i]) + CG(pix[i]) + CB(pix[i])) / 3;
	/* light from straight above (elevation 90): shade = Nz*255/|N|, Nz = 1530/25 */
	for (y = 1; y < h - 1; y++)
		for (x = 1; x < w - 1; x++) {
			const unsigned char *t = lum + (y - 1) * w + x, *m = t + w, *b = m + w;
			int nx = t[-1] + m[-1] + b[-1] - t[1] - m[1] - b[1];
			int ny = b[-1] + b[0] + b[1] - t[-1] - t[0] - t[1];

			if ((nx || ny) && 61.0 * 255 / sqrt(nx * nx + ny * ny + 61 * 61) <= 128)
				pix[y * w + x] = with_alpha(pix[y * w + x], 0, 0, 0);
		}
	free(lum);
}

/* vintage / sugar / shine, tinted with the low 24 bits of color. */
static void color_filter(int *pix, int w, int h, int id, int color)
{
	int n = w * h, i, tr = CR(color), tg = CG(color), tb = CB(color);
	double cx = (w - 1) / 2.0, cy = (h - 1) / 2.0, dmax = cx * cx + cy * cy + 1;
	int *bl = NULL;

	if (id == COLOR_SHINE && (bl = box_blur(pix, w, h, (w < h ? w : h) / 30 + 1)) == NULL)
		return;
	for (i = 0; i < n; i++) {
		int p = pix[i], l = LUM(p);
		double r = CR(p), g = CG(p), b = CB(p), dx = i % w - cx, dy = i / w - cy, v;

		if (id == COLOR_VINTAGE) { /* faded, desaturated, soft-light tint, light vignette */
			v = 0.75 + 0.25 * (1.0 - (dx * dx + dy * dy) / dmax);
			r = (30 + 0.8 * (l + (r - l) * 0.7)) * v;
			g = (30 + 0.8 * (l + (g - l) * 0.7)) * v;
			b = (30 + 0.8 * (l + (b - l) * 0.7)) * v;
			r = lerp(r, soft8(tr, clamp8(r)), 0.5);
			g = lerp(g, soft8(tg, clamp8(g)), 0.5);
			b = lerp(b, soft8(tb, clamp8(b)), 0.5);
		} else if (id == COLOR_SUGAR) { /* light pastel */
			r = lerp(l + (r - l) * 0.8, 255, 0.25);
			g = lerp(l + (g - l) * 0.8, 255, 0.25);
			b = lerp(l + (b - l) * 0.8, 255, 0.25);
			r = lerp(r, r * tr / 255 + 0.3 * (255 - r), 0.45);
			g = lerp(g, g * tg / 255 + 0.3 * (255 - g), 0.45);
			b = lerp(b, b * tb / 255 + 0.3 * (255 - b), 0.45);
		} else { /* COLOR_SHINE: glow plus contrast, soft-light tint */
			int q = bl[i];
			r = 128 + (screen8(CR(p), CR(q)) - 128) * 1.15;
			g = 128 + (screen8(CG(p), CG(q)) - 128) * 1.15;
			b = 128 + (screen8(CB(p), CB(q)) - 128) * 1.15;
			r = lerp(r, soft8(tr, clamp8(r)), 0.4);
			g = lerp(g, soft8(tg, clamp8(g)), 0.4);
			b = lerp(b, soft8(tb, clamp8(b)), 0.4);
		}
		pix[i] = with_alpha(p, r, g, b);
	}
	free(bl);
}

/* Hue in degrees 0..360 and saturation 0..1 of a pixel. */
static void hue_sat(int p, double *hue, double *sat)
{
	int r = CR(p), g = CG(p), b = CB(p);
	int max = r > g ? (r > b ? r : b) : (g > b ? g : b), min = r < g ? (r < b ? r : b) : (g < b ? g : b);
	double d = max - min;

	*sat = max ? d / max : 0;
	if (d == 0)
		*hue = 0;
	else if (max == r)
		*hue = fmod(60 * (g - b) / d + 360, 360);
	else if (max == g)
		*hue = 60 * (b - r) / d + 120;
	else
		*hue = 60 * (r - g) / d + 240;
}

/* 33: grey with contrast p1. 34: the same, but reds/yellows keep colour scaled by p2, mixed to p5 by p3. */
static void params_filter(int *pix, int n, int id, double p1, double p2, double p3, int p5)
{
	int i;
	double k = (1 + p1) * (1 + p1), keep = 1 - p2 / 2;

	for (i = 0; i < n; i++) {
		int p = pix[i];
		double l = 128 + (LUM(p) - 128) * k, r = l, g = l, b = l;

		if (id == BLACK_WHITE_COLOR_MIX) {
			double hue, sat, wgt;

			hue_sat(p, &hue, &sat);
			if (hue > 180)
				hue -= 360; /* reds just below 0 */
			wgt = hue >= -20 && hue <= 60 ? fmin(1, fmin(hue + 20, 60 - hue) / 15) : 0;
			wgt *= fmax(0, fmin(1, (sat - 0.25) / 0.3)); /* strong colours only, pale skin mostly grey */
			if (wgt > 0) {
				double cr = l + (CR(p) - LUM(p)) * keep, cg = l + (CG(p) - LUM(p)) * keep,
						cb = l + (CB(p) - LUM(p)) * keep;
				if (p5 != 0 && p3 > 0) {
					cr = lerp(cr, CR(p5), p3);
					cg = lerp(cg, CG(p5), p3);
					cb = lerp(cb, CB(p5), p3);
				}
				r = lerp(l, cr, wgt);
				g = lerp(l, cg, wgt);
				b = lerp(l, cb, wgt);
			}
		}
		pix[i] = with_alpha(p, r, g, b);
	}
}

/* Runs filter id on w*h pixels; unknown ids (and PUNCH) leave them unchanged. */
static void fx_apply(int *pix, int w, int h, int id)
{
	int n = w * h;

	switch (id) {
	case SOFT_GLOW: case HDR: case ULTRA_SHARP:
		blur_mix(pix, w, h, id);
		break;
	case OLD_PHOTO: case SUNSHINE: case VIOLET: case CHOCOLATE: case VINTAGE:
		tone(pix, n, id, w, h);
		break;
	case SMART_COLOR:
		smart_color(pix, n);
		break;
	case COLOR_SKETCH: case BRONZE_SKETCH:
		sketch(pix, w, h, id);
		break;
	case COLOR_DRAW: case BLACK_WHITE_EDGE: case FAST_CARTOONIZE: case OIL_CARTOON: case MAGAZINE_CARTOON:
		edges(pix, w, h, id);
		break;
	case CARTOONIZE:
		cartoonize(pix, w, h);
		break;
	case COLOR_VINTAGE:
		color_filter(pix, w, h, id, 0xE8C38A);
		break;
	case COLOR_SHINE:
		color_filter(pix, w, h, id, 0xFFF2D0);
		break;
	case COLOR_SUGAR:
		color_filter(pix, w, h, id, 0xFFC0D8);
		break;
	}
}

/* ---------------------------------------------------------------- JNI */

/* Copies w*h pixels out of the array (NULL if they are not there); put back with fx_end. */
static jint *fx_begin(JNIEnv *env, jintArray arr, int w, int h)
{
	jint *pix;

	if (arr == NULL || w <= 0 || h <= 0 || (long long)w * h > (*env)->GetArrayLength(env, arr))
		return NULL;
	pix = malloc(sizeof(jint) * w * h);
	if (pix != NULL)
		(*env)->GetIntArrayRegion(env, arr, 0, w * h, pix);
	return pix;
}

static void fx_end(JNIEnv *env, jintArray arr, jint *pix, int w, int h)
{
	(*env)->SetIntArrayRegion(env, arr, 0, w * h, pix);
	free(pix);
}

JNIEXPORT void JNICALL FX_FN(apply)(JNIEnv *env, jclass cls, jintArray pixels, jint w, jint h,
		jint size, jint type)
{
	jint *pix = fx_begin(env, pixels, w, h);

	if (pix == NULL)
		return;
	fx_apply(pix, w, h, type);
	fx_end(env, pixels, pix, w, h);
}

JNIEXPORT void JNICALL FX_FN(applyWithParams)(JNIEnv *env, jclass cls, jintArray pixels, jint w,
		jint h, jint size, jint id, jdouble p1, jdouble p2, jdouble p3, jint p4, jint p5, jint p6)
{
	jint *pix;

	if (id != DRAMATIC_BLACK_WHITE && id != BLACK_WHITE_COLOR_MIX)
		return;
	if ((pix = fx_begin(env, pixels, w, h)) == NULL)
		return;
	params_filter(pix, w * h, id, p1, p2, p3, p5);
	fx_end(env, pixels, pix, w, h);
}

static void color_jni(JNIEnv *env, jintArray pixels, int w, int h, int id, int color)
{
	jint *pix = fx_begin(env, pixels, w, h);

	if (pix == NULL)
		return;
	color_filter(pix, w, h, id, color & 0xFFFFFF);
	fx_end(env, pixels, pix, w, h);
}

JNIEXPORT void JNICALL FX_FN(vintage)(JNIEnv *env, jclass cls, jint w, jint h, jintArray pixels,
		jint color)
{
	color_jni(env, pixels, w, h, COLOR_VINTAGE, color);
}

JNIEXPORT void JNICALL FX_FN(sugarColor)(JNIEnv *env, jclass cls, jint w, jint h, jintArray pixels,
		jint color)
{
	color_jni(env, pixels, w, h, COLOR_SUGAR, color);
}

JNIEXPORT void JNICALL FX_FN(shineColor)(JNIEnv *env, jclass cls, jint w, jint h, jintArray pixels,
		jint color)
{
	color_jni(env, pixels, w, h, COLOR_SHINE, color);
}

/* libEffects: JNI brushes of NativeFilter (punch, eraser, tattoo, spray, skin) and mapBitmap; colour filters are in filters.c. */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define JNI_FN(name) Java_br_com_jalsavex_util_filters_NativeFilter_##name

#define GET_A(p) (((unsigned)(p) >> 24) & 0xFF)
#define GET_R(p) (((p) >> 16) & 0xFF)
#define GET_G(p) (((p) >> 8) & 0xFF)
#define GET_B(p) ((p) & 0xFF)
#define ARGB(a, r, g, b) ((int)(((unsigned)(a) & 0xFF) << 24 | ((r) & 0xFF) << 16 | ((g) & 0xFF) << 8 | ((b) & 0xFF)))

/* Overlay.ChannelBlend_Alpha: percent 1 gives a, 0 gives b. */
static int mix_ch(int a, int b, double percent)
{
	return (int)(a * percent + b * (1.0 - percent));
}

/* ---------------------------------------------------------------- punch */

/* Port of PunchEffect.render/getPixelColor; src and dst are the cut, stride largura. */
static void punch_render(int cx, int cy, int r, double gama, int xMin, int xMax, int yMin, int yMax,
		int r2, int xInicial, int yInicial, int largura, const int *src, int srcLen,
		int *dst, int dstLen, int srcWidth, int srcHeight)
{
	int x, y;

	if (r2 <= 0 || r <= 0)
		return;
	for (y = yMin; y <= yMax; y++) {
		for (x = xMin; x <= xMax; x++) {
			int px, py, sx, sy, position, out, color = 0;
			double d, q, n;

			if (x * x + y * y >= r2)
				continue;
			px = cx + x;
			py = cy + y;
			d = sqrt(x * x + y * y);
			q = atan2(y, x);
			n = pow(d / r, gama) * d;
			sx = (int)(px + (cos(q) * n + cx - px));
			sy = (int)(py + (n * sin(q) + cy - py));
			position = (sx - xInicial) + (sy - yInicial) * largura;
			if (position >= 0 && position < srcLen && sx < srcWidth && sy < srcHeight
					&& sx >= 0 && sy >= 0)
				color = src[position];
			out = (py - yInicial) * largura + (px - xInicial);
			if (out >= 0 && out < dstLen)
				dst[out] = color;
		}
	}
}

/* ---------------------------------------------------------------- eraser */

/* Port of EraserEffect.alphaFillExecute: lowers alpha near (cx,cy), at most 55 per pass. */
static void alpha_fill_point(int w, int h, int *pix, int len, int cx, int cy, int radius)
{
	double r2 = (double)radius * radius;
	int x, y;

	for (x = -radius; x <= radius; x++)
		for (y = -radius; y <= radius; y++) {
			double k;
			int pos, c, a;

			if (x * x + y * y > r2)
				continue;
			if (cx + x < 0 || cx + x >= w || cy + y < 0 || cy + y >= h)
				continue;
			pos = (cx + x) + (cy + y) * w;
			if (pos < 0 || pos >= len)
				continue;
			k = fmax(255.0 - 255.0 * (x * x + y * y) / r2 - 200.0, 0.0);
			c = pix[pos];
			a = (int)fmax(GET_A(c) - k, 0.0);
			pix[pos] = ARGB(a, GET_R(c), GET_G(c), GET_B(c));
		}
}

/* Port of EraserEffect.alphaApply: Bresenham from (x0,y0) to (x1,y1), both ends stamped. */
static void alpha_fill(int w, int h, int *pix, int len, int x0, int y0, int x1, int y1, int radius)
{
	int dx = abs(x1 - x0), sx = x0 < x1 ? 1 : -1;
	int dy = abs(y1 - y0), sy = y0 < y1 ? 1 : -1;
	int err = (dx > dy ? dx : -dy) / 2;

	if (radius <= 0)
		return;
	while (1) {
		int e2;

		alpha_fill_point(w, h, pix, len, x0, y0, radius);
		if (x0 == x1 && y0 == y1)
			break;
		e2 = err;
		if (e2 > -dx) { err -= dy; x0 += sx; }
		if (e2 < dy) { err += dx; y0 += sy; }
	}
}

/* ---------------------------------------------------------------- tattoo */

/* Multiply blend of the tattoo (stride tStride) into the face (stride wLimit), like Overlay MULTIPLY. */
static void tattoo_blend(double opacity, int atX, int atY, int wTatoo, int hTatoo, int wLimit,
		int *face, int faceLen, int tStride, const int *tat, int tatLen)
{
	int px, py;

	for (py = 0; py < hTatoo; py++)
		for (px = 0; px < wTatoo; px++) {
			int t, base, pos, i = px + py * tStride, fx = px + atX;
			double p;

			if (i < 0 || i >= tatLen || fx < 0 || fx >= wLimit)
				continue;
			t = tat[i];
			if (GET_A(t) == 0)
				continue;
			pos = fx + (py + atY) * wLimit;
			if (pos < 0 || pos >= faceLen)
				continue;
			base = face[pos];
			p = opacity * GET_A(t) / 255.0;
			face[pos] = ARGB(0xFF,
					mix_ch(GET_R(t) * GET_R(base) / 255, GET_R(base), p),
					mix_ch(GET_G(t) * GET_G(base) / 255, GET_G(base), p),
					mix_ch(GET_B(t) * GET_B(base) / 255, GET_B(base), p));
		}
}

/* ---------------------------------------------------------------- spray and skin */

/* Overlay.softLight(base, blend). */
static int soft_light(int base, int blend)
{
	double blend_d = blend / 255.0;

	if (blend < 128)
		return (int)((((base >> 1) + 64) * 2) * blend_d);
	return (int)(255 - (255 - ((base >> 1) + 64)) * 2 * ((255.0 - blend) / 255.0));
}

static int color_dodge(int top, int base)
{
	int v;

	if (base == 255)
		return base;
	v = (top << 8) / (255 - base);
	return v > 255 ? 255 : v;
}

static int color_burn(int top, int base)
{
	int v;

	if (base == 0)
		return base;
	v = 255 - ((255 - top) << 8) / base;
	return v < 0 ? 0 : v;
}

/* One channel of Overlay.overlay at opacity 1 (modes 1, 2, 4, 8, 13; anything else is NORMAL). */
static int blend_ch(int top, int base, int mode)
{
	int v;

	switch (mode) {
	case 2:
		return soft_light(top, base);
	case 4: /* hard light: overlay with the layers swapped, so the texture decides */
		return top < 128 ? 2 * top * base / 255 : 255 - 2 * (255 - top) * (255 - base) / 255;
	case 8:
		v = top - base + 128;
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	case 13:
		return base < 128 ? color_burn(top, 2 * base) : color_dodge(top, 2 * (base - 128));
	default:
		return top;
	}
}

/*
 * Puts colour top over pixel i with coverage c, always starting from the original saved in orig
 * (saved on first touch), and only if c is above the coverage the pixel already has, so repeated
 * stamps do not pile up. Keeps the original alpha.
 */
static void brush_stamp(int *bmp, int *orig, int i, int top, double c)
{
	int o, b, d, best = 0, shift = 0;

	if (orig[i] == 0)
		orig[i] = bmp[i];
	o = orig[i];
	b = bmp[i];
	for (d = 0; d <= 16; d += 8) {
		int diff = ((top >> d) & 0xFF) - ((o >> d) & 0xFF);
		if (abs(diff) > abs(best)) {
			best = diff;
			shift = d;
		}
	}
	if (best == 0 || (double)(((b >> shift) & 0xFF) - ((o >> shift) & 0xFF)) / best >= c)
		return;
	bmp[i] = ARGB(GET_A(o), mix_ch(GET_R(top), GET_R(o), c), mix_ch(GET_G(top), GET_G(o), c),
			mix_ch(GET_B(top), GET_B(o), c));
}

/*
 * Circle of radius r around (cx,cy). With tex == NULL it sprays colour; otherwise the tiled texture
 * blended over the original with mode. erase restores the originals instead.
 */
static void brush(int w, int h, int *bmp, int *orig, int len, int cx, int cy, int r,
		int color, double opacity, int erase, const int *tex, int texW, int texH, int texLen, int mode)
{
	int x, y, r2 = r * r;

	for (y = cy - r; y <= cy + r; y++) {
		if (y < 0 || y >= h)
			continue;
		for (x = cx - r; x <= cx + r; x++) {
			int i, d2 = (x - cx) * (x - cx) + (y - cy) * (y - cy), top = color;

			if (x < 0 || x >= w || d2 > r2)
				continue;
			i = x + y * w;
			if (i >= len)
				continue;
			if (erase) {
				if (orig[i] != 0) {
					bmp[i] = orig[i];
					orig[i] = 0;
				}
				continue;
			}
			if (tex) {
				int t, o, ti = (y % texH) * texW + (x % texW);

				if (ti >= texLen)
					continue;
				t = tex[ti];
				o = orig[i] != 0 ? orig[i] : bmp[i];
				top = ARGB(0xFF, blend_ch(GET_R(t), GET_R(o), mode),
						blend_ch(GET_G(t), GET_G(o), mode), blend_ch(GET_B(t), GET_B(o), mode));
			}
			/* soft edge: full opacity in the centre, fading out towards the rim */
			brush_stamp(bmp, orig, i, top, opacity * (1.0 - (double)d2 / (r2 + 1)));
		}
	}
}

static void brush_reset(int *bmp, int *orig, int len)
{
	int i;

	for (i = 0; i < len; i++)
		if (orig[i] != 0) {
			bmp[i] = orig[i];
			orig[i] = 0;
		}
}

/* ---------------------------------------------------------------- JNI */

static int min3(int a, int b, int c)
{
	int m = a < b ? a : b;
	return m < c ? m : c;
}

static void brush_jni(JNIEnv *env, jint w, jint h, jintArray bitmap, jintArray overlay, jint size,
		jint x, jint y, jint r, jint color, jdouble opacity, jint erase,
		jintArray texture, jint texW, jint texH, jint mode)
{
	int len, texLen = 0;
	jint *bmp, *orig, *tex = NULL;

	if (bitmap == NULL || overlay == NULL)
		return;
	len = min3(size, (*env)->GetArrayLength(env, bitmap), (*env)->GetArrayLength(env, overlay));
	if (texture != NULL)
		texLen = (*env)->GetArrayLength(env, texture);
	bmp = (*env)->GetPrimitiveArrayCritical(env, bitmap, NULL);
	orig = (*env)->GetPrimitiveArrayCritical(env, overlay, NULL);
	if (texture != NULL)
		tex = (*env)->GetPrimitiveArrayCritical(env, texture, NULL);
	if (bmp && orig && (texture == NULL || tex))
		brush(w, h, bmp, orig, len, x, y, r, color, opacity, erase, tex, texW, texH, texLen, mode);
	if (tex)
		(*env)->ReleasePrimitiveArrayCritical(env, texture, tex, JNI_ABORT);
	if (orig)
		(*env)->ReleasePrimitiveArrayCritical(env, overlay, orig, 0);
	if (bmp)
		(*env)->ReleasePrimitiveArrayCritical(env, bitmap, bmp, 0);
}

static void reset_jni(JNIEnv *env, jintArray bitmap, jintArray overlay, jint size)
{
	int len;
	jint *bmp, *orig;

	if (bitmap == NULL || overlay == NULL)
		return;
	len = min3(size, (*env)->GetArrayLength(env, bitmap), (*env)->GetArrayLength(env, overlay));
	bmp = (*env)->GetPrimitiveArrayCritical(env, bitmap, NULL);
	orig = (*env)->GetPrimitiveArrayCritical(env, overlay, NULL);
	if (bmp && orig)
		brush_reset(bmp, orig, len);
	if (orig)
		(*env)->ReleasePrimitiveArrayCritical(env, overlay, orig, 0);
	if (bmp)
		(*env)->ReleasePrimitiveArrayCritical(env, bitmap, bmp, 0);
}

JNIEXPORT void JNICALL JNI_FN(sprayApply)(JNIEnv *env, jclass cls, jint w, jint h,
		jintArray bitmap, jintArray overlay, jint size, jint x, jint y, jint r, jint color, jdouble opacity)
{
	brush_jni(env, w, h, bitmap, overlay, size, x, y, r, color, opacity, 0, NULL, 0, 0, 1);
}

JNIEXPORT void JNICALL JNI_FN(sprayErase)(JNIEnv *env, jclass cls, jint w, jint h,
		jintArray bitmap, jintArray overlay, jint size, jint x, jint y, jint r, jint color)
{
	brush_jni(env, w, h, bitmap, overlay, size, x, y, r, color, 0, 1, NULL, 0, 0, 1);
}

JNIEXPORT void JNICALL JNI_FN(sprayReset)(JNIEnv *env, jclass cls, jintArray bitmap,
		jintArray overlay, jint size)
{
	reset_jni(env, bitmap, overlay, size);
}

JNIEXPORT void JNICALL JNI_FN(skinApply)(JNIEnv *env, jclass cls, jint w, jint h,
		jintArray bitmap, jintArray overlay, jint size, jint x, jint y, jint r, jint mode,
		jdouble opacity, jint texW, jint texH, jintArray texture)
{
	if (texture == NULL || texW <= 0 || texH <= 0)
		return;
	brush_jni(env, w, h, bitmap, overlay, size, x, y, r, 0, opacity, 0, texture, texW, texH, mode);
}

JNIEXPORT void JNICALL JNI_FN(skinErase)(JNIEnv *env, jclass cls, jint w, jint h,
		jintArray bitmap, jintArray overlay, jint size, jint x, jint y, jint r, jint color)
{
	brush_jni(env, w, h, bitmap, overlay, size, x, y, r, color, 0, 1, NULL, 0, 0, 1);
}

JNIEXPORT void JNICALL JNI_FN(skinReset)(JNIEnv *env, jclass cls, jintArray bitmap,
		jintArray overlay, jint size)
{
	reset_jni(env, bitmap, overlay, size);
}

JNIEXPORT void JNICALL JNI_FN(alphaFill)(JNIEnv *env, jclass cls, jint w, jint h,
		jintArray pixels, jint len, jint x0, jint y0, jint x1, jint y1, jint radius)
{
	jint *pix;
	int n;

	if (pixels == NULL)
		return;
	n = (*env)->GetArrayLength(env, pixels);
	pix = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
	if (pix == NULL)
		return;
	alpha_fill(w, h, pix, len < n ? len : n, x0, y0, x1, y1, radius);
	(*env)->ReleasePrimitiveArrayCritical(env, pixels, pix, 0);
}

JNIEXPORT void JNICALL JNI_FN(tatoo)(JNIEnv *env, jclass cls, jdouble opacity, jint atX, jint atY,
		jint wTatoo, jint hTatoo, jint wLimit, jint faceLen, jintArray face, jint tStride,
		jint tatLen, jintArray tattoo)
{
	jint *dst, *tat;
	int n, m;

	if (face == NULL || tattoo == NULL)
		return;
	n = (*env)->GetArrayLength(env, face);
	m = (*env)->GetArrayLength(env, tattoo);
	dst = (*env)->GetPrimitiveArrayCritical(env, face, NULL);
	tat = (*env)->GetPrimitiveArrayCritical(env, tattoo, NULL);
	if (dst && tat)
		tattoo_blend(opacity, atX, atY, wTatoo, hTatoo, wLimit, dst, faceLen < n ? faceLen : n,
				tStride, tat, tatLen < m ? tatLen : m);
	if (tat)
		(*env)->ReleasePrimitiveArrayCritical(env, tattoo, tat, JNI_ABORT);
	if (dst)
		(*env)->ReleasePrimitiveArrayCritical(env, face, dst, 0);
}

JNIEXPORT void JNICALL JNI_FN(renderPunch)(JNIEnv *env, jclass cls, jint cx, jint cy, jint r,
		jdouble gama, jint xMin, jint xMax, jint yMin, jint yMax, jint r2, jint xInicial,
		jint yInicial, jint altura, jint largura, jintArray srcArray, jintArray dstArray,
		jint imgWidth, jint imgHeight, jint tamArray)
{
	jint *src, *dst;
	int n, m;

	if (srcArray == NULL || dstArray == NULL || r2 <= 0)
		return;
	n = (*env)->GetArrayLength(env, srcArray);
	m = (*env)->GetArrayLength(env, dstArray);
	src = (*env)->GetPrimitiveArrayCritical(env, srcArray, NULL);
	dst = (*env)->GetPrimitiveArrayCritical(env, dstArray, NULL);
	if (src && dst)
		punch_render(cx, cy, r, gama, xMin, xMax, yMin, yMax, r2, xInicial, yInicial, largura,
				src, tamArray < n ? tamArray : n, dst, m, imgWidth, imgHeight);
	if (dst)
		(*env)->ReleasePrimitiveArrayCritical(env, dstArray, dst, 0);
	if (src)
		(*env)->ReleasePrimitiveArrayCritical(env, srcArray, src, JNI_ABORT);
}

/* Bounding box (right/bottom exclusive) of the pixels that differ from bg and are not transparent. */
JNIEXPORT void JNICALL JNI_FN(mapBitmap)(JNIEnv *env, jclass cls, jobject bitmap, jint w, jint h,
		jint bg, jobject rect)
{
	jclass bmpClass, rectClass;
	jmethodID getPixels;
	jintArray row;
	jint *buf;
	int x, y, minX = w, minY = h, maxX = -1, maxY = -1;

	if (bitmap == NULL || rect == NULL || w <= 0 || h <= 0)
		return;
	bmpClass = (*env)->GetObjectClass(env, bitmap);
	getPixels = (*env)->GetMethodID(env, bmpClass, "getPixels", "([IIIIIII)V");
	if (getPixels == NULL)
		return;
	row = (*env)->NewIntArray(env, w);
	buf = malloc(sizeof(jint) * w);
	if (row == NULL || buf == NULL) {
		free(buf);
		return;
	}
	for (y = 0; y < h; y++) {
		(*env)->CallVoidMethod(env, bitmap, getPixels, row, 0, w, 0, y, w, 1);
		if ((*env)->ExceptionCheck(env)) {
			free(buf);
			return;
		}
		(*env)->GetIntArrayRegion(env, row, 0, w, buf);
		for (x = 0; x < w; x++) {
			if (buf[x] == bg || GET_A(buf[x]) == 0)
				continue;
			if (x < minX) minX = x;
			if (x > maxX) maxX = x;
			if (y < minY) minY = y;
			maxY = y;
		}
	}
	free(buf);
	(*env)->DeleteLocalRef(env, row);
	if (maxX < 0)
		return;
	rectClass = (*env)->GetObjectClass(env, rect);
	(*env)->SetIntField(env, rect, (*env)->GetFieldID(env, rectClass, "left", "I"), minX);
	(*env)->SetIntField(env, rect, (*env)->GetFieldID(env, rectClass, "top", "I"), minY);
	(*env)->SetIntField(env, rect, (*env)->GetFieldID(env, rectClass, "right", "I"), maxX + 1);
	(*env)->SetIntField(env, rect, (*env)->GetFieldID(env, rectClass, "bottom", "I"), maxY + 1);
}

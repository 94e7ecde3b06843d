/*
 * Blends and draws on images held as int arrays of packed colors, read and built through
 * ColorUtil, and converts colors between RGB and HSV. The single-color overlay method is the hub:
 * it splits both colors into channels, applies the per-channel formula picked by a mode constant,
 * then weights that result by alpha against the second color's channel through ChannelBlend_Alpha.
 * The array overload, set_pixel and drawRectOverlay call it once per pixel, drawRect writes colors
 * directly, and color_overlay and blendPixels go straight to the soft-light helper. Positions come
 * from ColorUtil.getPosition with the array's row width.
 */
package br.com.jalsavex.mylook.image;

public class Overlay {

    /**
     * Mode codes are compared with == in the single-color overlay, so each must be distinct; a
     * value that matches no branch there makes it throw.
     */
    public static int OVERLAY_MODE_NORMAL = 1;
    public static int OVERLAY_MODE_SOFT_LIGHT = 2;
    public static int OVERLAY_MODE_DODGE = 5;
    public static int OVERLAY_MODE_HARD_LIGHT = 4;
    public static int OVERLAY_MODE_VALUE = 6;
    public static int OVERLAY_MODE_COLOR = 7;
    public static int OVERLAY_MODE_GRAIN_EXTRACT = 8;
    public static int OVERLAY_MODE_LUMINOSITY = 9;
    public static int OVERLAY_MODE_MULTIPLY = 10;
    public static int OVERLAY_MODE_SCREEN = 11;
    public static int OVERLAY_MODE_COLOR_BURN = 12;
    public static int OVERLAY_MODE_VIVID_LIGHT = 13;



    /**
     * Hue, saturation and value, each in 0..1, as the RGB to HSV conversion produces them and the
     * HSV to RGB conversion expects them.
     */
    static class ColorHSV{
        double H;//0·1
        double S;//0·1
        double V;//0·1
        public ColorHSV(double h, double s, double v) {
            H = h;
            S = s;
            V = v;
        }
    }

    /**
     * Hue picks one of six sectors and its fraction inside that sector ramps the middle channel.
     * Example: h 0.5, s 1, v 1 gives var_h 3, sector 3, var_1 0 and var_2 1, so r 0, g 1, b 1,
     * scaled to 0, 255, 255.
     */
    public static int convertHSVtoRGB(double h, double s, double v) {
        double
                r = 0,
                g = 0,
                b = 0;

        // Zero saturation is a gray: the hue is ignored and all three channels equal v.
        if (s == 0) {
            r = v * 255;
            g = v * 255;
            b = v * 255;
        } else {
            double var_h = h * 6;

            // Hue 1 names the same color as hue 0; mapped to sector 0 it gives red at full
            // saturation instead of reaching the last branch with a zero fraction.
            if (var_h == 6) var_h = 0;

            double
                    var_i = Math.floor( var_h ),
                    var_1 = v * (1 - s),
                    var_2 = v * (1 - s * (var_h - var_i)),
                    var_3 = v * (1 - s * (1 - (var_h - var_i)));

            if( var_i == 0 ) { r = v     ; g = var_3 ; b = var_1; }
            else if( var_i == 1 ) { r = var_2 ; g = v     ; b = var_1; }
            else if( var_i == 2 ) { r = var_1 ; g = v     ; b = var_3; }
            else if( var_i == 3 ) { r = var_1 ; g = var_2 ; b = v    ; }
            else if( var_i == 4 ) { r = var_3 ; g = var_1 ; b = v    ; }
            else                  { r = v     ; g = var_1 ; b = var_2; }

            // Channels are scaled to 0..255 and then truncated by the int casts, so 0.999 becomes
            // 254.
            r = r * 255;
            g = g * 255;
            b = b * 255;
        }
        return ColorUtil.colorFromRGB((int)r, (int)g, (int)b);
    }

    /**
     * Unpacks the low three bytes as red, green and blue; value is the largest channel, saturation
     * the spread over that maximum, and hue comes from whichever channel is largest. Example: pure
     * green gives dr 2/3, dg 1/2, db 2/3, so h is 1/3 + 2/3 - 2/3 = 1/3.
     */
    public static final ColorHSV convertRGBtoHSV(int rgb) {
        double r = (rgb >> 16) & 0xFF;
        r = (r / 255.0);
        double g = (rgb >> 8) & 0xFF;
        g = (g / 255.0);
        double b = (rgb >> 0) & 0xFF;
        b = (b / 255.0);

        double min = Math.min(r, Math.min(g, b));
        double max = Math.max(r, Math.max(g, b));

        double
                h,
                s,
                v = max,
                d, // delta
                dr,
                dg,
                db;

        // Black and every gray have no hue, so both hue and saturation are set to 0.
        if (max == 0 || max == min) {
            s = 0;
            h = 0;
        } else {
            s = (max - min) / max;
            d = (max - min);
            // dr, dg and db measure how far each channel sits below the maximum, scaled by the
            // spread and offset by one half; the difference of the other two gives the hue offset
            // from the max channel's third.
            dr = ((((max - r) / 6) + (d / 2)) / d);
            dg = ((((max - g) / 6) + (d / 2)) / d);
            db = ((((max - b) / 6) + (d / 2)) / d);


            if (r == max) {
                h = db - dg;
            } else if (g == max) {
                h = (1.0 / 3.0) + dr - db;
            } else if (b == max) {
                h = (2.0 / 3.0) + dg - dr;
            } else{
                System.out.println("Overlay.convertRGBtoHSV() uh oh");
                h = 0;
            }

            // Keeps hue in 0..1; with red largest and blue above green, db - dg is negative and
            // wraps to just under 1.
            if (h < 0) h += 1;
            if (h > 1) h -= 1;
        }
        return new ColorHSV(h, s, v);
    }

    /**
     * Steps from (x0, y0) to (x1, y1) by integer error, blending each visited pixel; dy is kept
     * negative so err starts as dx - |dy|, and each pass moves x, y or both toward the end.
     */
    private static void plotLine(int x0, int y0, int x1, int y1, int[] pixels, int width, int color, double alpha) {
        int dx =  Math.abs(x1-x0), sx = x0<x1 ? 1 : -1;
        int dy = -Math.abs(y1-y0), sy = y0<y1 ? 1 : -1;
        int err = dx+dy, e2; /* error value e_xy */

        for(;;){
            set_pixel(x0,y0, pixels, width, color, alpha);
            // The current pixel is blended before this test, so both end points are drawn and a
            // zero-length line draws one pixel.
            if (x0==x1 && y0==y1) break;
            e2 = 2*err;
            if (e2 >= dy) { err += dy; x0 += sx; } /* e_xy+e_x > 0 */
            if (e2 <= dx) { err += dx; y0 += sy; } /* e_xy+e_y < 0 */
        }
    }

    /**
     * NORMAL-mode blend of one pixel: alpha weights the drawn color and 1 - alpha the existing
     * pixel, alpha channel included.
     */
    private static void set_pixel(int x, int y, int[] pixels, int width, int color, double alpha){
        int position = ColorUtil.getPosition(x, y, width);
        pixels[position] = overlay(color, pixels[position], alpha, OVERLAY_MODE_NORMAL);
    }

    /**
     * The outer loop walks the line by error stepping, and at each x step or y step an inner loop
     * paints extra pixels across the line while the error stays below the line length ed times the
     * width. Every painted pixel is blended through set_pixel with opacity a.
     */
    public static void plotLineWidth(int x0, int y0, int x1, int y1, float wd, int[] pixels, int width, int color, double a) {
        int dx = Math.abs(x1-x0), sx = x0 < x1 ? 1 : -1;
        int dy = Math.abs(y1-y0), sy = y0 < y1 ? 1 : -1;
        int err = dx-dy, e2, x2, y2; /* error value e_xy */
        // ed is the span's Euclidean length, e.g. dx 3 and dy 4 give 5; a zero-length line uses 1
        // so the width bound stays positive.
        float ed = dx+dy == 0 ? 1 : (float)Math.sqrt((float)dx*dx+(float)dy*dy);
        wd = wd+1;

        for ( ; ; ){ /* pixel loop */
            set_pixel(x0,y0, pixels, width, color, a);
            e2 = err; x2 = x0;
            if (2*e2 >= -dx) { /* x step */
                // Widens the stroke along y from the current pixel while the error is under ed *
                // wd.
                for (e2 += dy, y2 = y0; e2 < ed*wd && (y1 != y2 || dx > dy); e2 += dx)
                    set_pixel(x0, y2 += sy, pixels, width, color, a);
                if (x0 == x1) break;
                e2 = err; err -= dy; x0 += sx;
            }
            if (2*e2 <= dy) { /* y step */
                // Same widening along x for a y step, starting from x2, the column held before
                // this pass's x move.
                for (e2 = dx-e2; e2 < ed*wd && (x1 != x2 || dx < dy); e2 += dy)
                    set_pixel(x2 += sx, y0, pixels, width, color, a);
                if (y0 == y1) break;
                err += dx; y0 += sy;
            }
        }
    }

    /**
     * Strokes the four edges with 2-pixel lines of color 0 at opacity 1, which in NORMAL mode
     * gives each touched pixel the drawn color's channels outright; the top edge starts
     * shadowWidth pixels left of left.
     */
    public static void drawRectShadow(int[] pixels, int width, int height, int left, int top, int right, int bottom,
                                      int line_width, int brightness){

        System.out.println("Overlay.drawRectShadow() corner " + left + " , " + top);

        int shadowWidth = 2;

        plotLineWidth(left-shadowWidth+0, top, right+0, top, shadowWidth, pixels, width, 0, 1);
        plotLineWidth(right, top+0, right, bottom+0, shadowWidth, pixels, width, 0, 1);
        plotLineWidth(left-0, bottom, right+0, bottom, shadowWidth, pixels, width, 0, 1);
        plotLineWidth(left, top+0, left, bottom+0, shadowWidth, pixels, width, 0, 1);

    }

    /**
     * Blends backgroundColor over every pixel outside columns left..right-1 and rows
     * top..bottom-1, leaving that area untouched. Four bands cover the outside without overlap:
     * full rows above top and from bottom down, then columns before left and from right on within
     * rows top..bottom-1, so each pixel is blended once. Example: width 4, height 4, left 1, top
     * 1, right 3, bottom 3 leave only columns 1..2 of rows 1..2 unchanged. backgroundColor is
     * overlay's first color, so in NORMAL mode alpha weights it.
     */
    public static void drawRectOverlay(int[] pixels, int width, int height, int left, int top, int right, int bottom,
                                       int blend_mode, float alpha, int backgroundColor){

        System.out.println("Overlay.drawRectOverlay() opacity : " + alpha);

        for (int i = 0 ; i < width ; i++){
            for (int j = 0 ; j < top ; j++){
                int position = ColorUtil.getPosition(i,j,width);
                pixels[position] = overlay(backgroundColor, pixels[position], alpha, blend_mode);
            }
        }
        for (int i = 0 ; i < width ; i++){
            for (int j = bottom ; j < height ; j++){
                int position = ColorUtil.getPosition(i,j,width);
                pixels[position] = overlay(backgroundColor, pixels[position], alpha, blend_mode);
            }
        }
        for (int i = 0 ; i < left ; i++){
            for (int j = top ; j < bottom ; j++){
                int position = ColorUtil.getPosition(i,j,width);
                pixels[position] = overlay(backgroundColor, pixels[position], alpha, blend_mode);
            }
        }
        for (int i = right ; i < width ; i++){
            for (int j = top ; j < bottom ; j++){
                int position = ColorUtil.getPosition(i,j,width);
                pixels[position] = overlay(backgroundColor, pixels[position], alpha, blend_mode);
            }
        }
    }

    /**
     * Writes color without blending on a one-pixel outline whose corners (left, top) and (right,
     * bottom) are both inclusive; corner pixels are written twice with the same value.
     */
    public static void drawRect(int[] pixels, int width, int height, int left, int top, int right, int bottom,
                                       int color){
        for (int i = left ; i <= right ; i++){
            int position1 = ColorUtil.getPosition(i,top,width);
            int position2 = ColorUtil.getPosition(i,bottom,width);

            pixels[position1] = color;
            pixels[position2] = color;
        }
        for (int i = top ; i <= bottom ; i++){
            int position1 = ColorUtil.getPosition(left,i,width);
            int position2 = ColorUtil.getPosition(right,i,width);

            pixels[position1] = color;
            pixels[position2] = color;
        }
    }

    /**
     * Soft-light blends color into pixels whose column lies in from_index..to_index, both
     * inclusive, on every row. columnIndex follows index modulo width by resetting at width, so
     * the bounds are column numbers: width 4 and range 1..2 touch indexes 1, 2, 5, 6 and so on.
     */
    public static void color_overlay(int[] pixels, int width, int from_index, int to_index, int color, double alpha){
        int index = 0;
        int columnIndex = 0;

        // get color RGB values
        int alphaP = ColorUtil.getAlpha(color);
        int rP = ColorUtil.getRed(color);
        int gP = ColorUtil.getGreen(color);
        int bP = ColorUtil.getBlue(color);

        while(index < pixels.length){

            if (columnIndex >= from_index && columnIndex <= to_index)
            {
                int pixel = pixels[index];

                // get original color RGB values
                int aS = ColorUtil.getAlpha(pixel);
                int rS = ColorUtil.getRed(pixel);
                int gS = ColorUtil.getGreen(pixel);
                int bS = ColorUtil.getBlue(pixel);

                // Each channel is soft light of the color channel over the pixel channel, weighted
                // by alpha against the pixel channel; the pixel's own alpha is not passed to
                // colorFromRGB.
                int r = ChannelBlend_AlphaWithBlend(rP, rS, alpha);
                int g = ChannelBlend_AlphaWithBlend(gP, gS, alpha);
                int b = ChannelBlend_AlphaWithBlend(bP, bS, alpha);

                pixels[index] = ColorUtil.colorFromRGB(r, g, b);
            }

            columnIndex++;
            index++;

            if (columnIndex == width){
                columnIndex = 0;
            }
        }
    }

    /**
     * Same soft-light blend as the column-limited color_overlay, applied to every pixel.
     */
    public static void color_overlay(int[] pixels, int color, double alpha){

        int index = 0;

        // get color RGB values
        int alphaP = ColorUtil.getAlpha(color);
        int rP = ColorUtil.getRed(color);
        int gP = ColorUtil.getGreen(color);
        int bP = ColorUtil.getBlue(color);

        while(index < pixels.length){

            int pixel = pixels[index];

            // get original color RGB values
            int aS = ColorUtil.getAlpha(pixel);
            int rS = ColorUtil.getRed(pixel);
            int gS = ColorUtil.getGreen(pixel);
            int bS = ColorUtil.getBlue(pixel);

            int r = ChannelBlend_AlphaWithBlend(rP, rS, alpha);
            int g = ChannelBlend_AlphaWithBlend(gP, gS, alpha);
            int b = ChannelBlend_AlphaWithBlend(bP, bS, alpha);

            pixels[index] = ColorUtil.colorFromRGB(r, g, b);

            index++;
        }
    }

    /**
     * Same loop as the whole-array color_overlay, with opacity as the weight, so both give the
     * same pixels for the same arguments.
     */
    public static void blendPixels(int[] pixels, int newColor, double opacity){

        // get color RGB values
        int alphaP = ColorUtil.getAlpha(newColor);
        int rP = ColorUtil.getRed(newColor);
        int gP = ColorUtil.getGreen(newColor);
        int bP = ColorUtil.getBlue(newColor);

        int index = 0;
        while(index < pixels.length){

            int pixel = pixels[index];

            // get original color RGB values
            int aS = ColorUtil.getAlpha(pixel);
            int rS = ColorUtil.getRed(pixel);
            int gS = ColorUtil.getGreen(pixel);
            int bS = ColorUtil.getBlue(pixel);

            int r = ChannelBlend_AlphaWithBlend(rP, rS, opacity);
            int g = ChannelBlend_AlphaWithBlend(gP, gS, opacity);
            int b = ChannelBlend_AlphaWithBlend(bP, bS, opacity);

            pixels[index] = ColorUtil.colorFromRGB(r, g, b);

            index++;
        }
    }

    /**
     * Blends in place with pixels[i] as the first color; over_pixels must be at least as long as
     * pixels. In NORMAL mode alpha 0 yields over_pixels and alpha 1 yields pixels' own channels.
     */
    public static void overlay(int[] pixels, int[] over_pixels, double alpha, int blend_mode){

        for(int i = 0; i < pixels.length; i++) {
            pixels[i] = overlay(pixels[i], over_pixels[i], alpha, blend_mode);
        }
    }

    /**
     * Unpacks both colors, computes each RGB channel from the color's r, g, b and the overlay's
     * rO, gO, bO as blend_mode selects, then weights that against the overlay channel. Only NORMAL
     * mixes the alpha channel and builds with colorFromARGB; the rest use colorFromRGB.
     */
    public static int overlay(int color, int overlay, double alpha, int blend_mode){

        // get color RGB values
        int a = ColorUtil.getAlpha(color);
        int r = ColorUtil.getRed(color);
        int g = ColorUtil.getGreen(color);
        int b = ColorUtil.getBlue(color);

        // get overlay RGB values
        int aO = ColorUtil.getAlpha(overlay);
        int rO = ColorUtil.getRed(overlay);
        int gO = ColorUtil.getGreen(overlay);
        int bO = ColorUtil.getBlue(overlay);

        // Plain weighted mix: alpha 0.25 with r 200 and rO 100 gives 50 + 75 = 125.
        if (blend_mode == OVERLAY_MODE_NORMAL) {
            //get final Alpha for merge
            int A = ChannelBlend_Alpha(a, aO, alpha);
            // get final Red for merge
            int R = ChannelBlend_Alpha(r, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_Alpha(g, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_Alpha(b, bO, alpha);
            return ColorUtil.colorFromARGB(A, R, G, B);
        } else if (blend_mode == OVERLAY_MODE_SOFT_LIGHT) {
            // get final Red for merge
            int R = ChannelBlend_AlphaWithBlend(r, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_AlphaWithBlend(g, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_AlphaWithBlend(b, bO, alpha);

            return ColorUtil.colorFromRGB(R, G, B);
        } else if (blend_mode == OVERLAY_MODE_DODGE) {
            // get final Red for merge
            int R = Dodge_Alpha(r, rO, alpha);
            // get final Green for merge
            int G = Dodge_Alpha(g, gO, alpha);
            // get final Blue for merge
            int B = Dodge_Alpha(b, bO, alpha);
            return ColorUtil.colorFromRGB(R, G, B);
        } else if (blend_mode == OVERLAY_MODE_HARD_LIGHT) {
            // get final Red for merge
            int R = ChannelBlend_HardLight(r, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_HardLight(g, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_HardLight(b, bO, alpha);
            return ColorUtil.colorFromRGB(R, G, B);
        }
        else if (blend_mode == OVERLAY_MODE_VALUE){
            // Keeps the overlay's hue and saturation with color's value, then weights that against
            // the overlay channels.
            int normal = ChannelBlend_Value(color, overlay);
            int nr = ColorUtil.getRed(normal);
            int ng = ColorUtil.getGreen(normal);
            int nb = ColorUtil.getBlue(normal);

            // get final Red for merge
            int R = ChannelBlend_Alpha(nr, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_Alpha(ng, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_Alpha(nb, bO, alpha);
            return ColorUtil.colorFromRGB(R, G, B);
        }
        else if (blend_mode == OVERLAY_MODE_COLOR){
            // Takes color's hue and saturation with the overlay's value.
            int normal = ChannelBlend_Color(color, overlay);
            int nr = ColorUtil.getRed(normal);
            int ng = ColorUtil.getGreen(normal);
            int nb = ColorUtil.getBlue(normal);

            // get final Red for merge
            int R = ChannelBlend_Alpha(nr, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_Alpha(ng, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_Alpha(nb, bO, alpha);
            return ColorUtil.colorFromRGB(R, G, B);
        }
        else if (blend_mode == OVERLAY_MODE_GRAIN_EXTRACT){
            // get final Red for merge
            int R = ChannelBlend_GrainExtract(r, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_GrainExtract(g, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_GrainExtract(b, bO, alpha);
            return ColorUtil.colorFromRGB(R, G, B);
        }
        else if (blend_mode == OVERLAY_MODE_MULTIPLY){
            // Raw product first, so opacity then weights it against the overlay channel; color
            // burn and vivid light below follow the same order.
            int Ri = ChannelBlend_Multiply(r, rO);
            int Gi = ChannelBlend_Multiply(g, gO);
            int Bi = ChannelBlend_Multiply(b, bO);

            // get final Red for merge
            int R = ChannelBlend_Alpha(Ri, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_Alpha(Gi, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_Alpha(Bi, bO, alpha);
            return ColorUtil.colorFromRGB(R, G, B);
        }
        else if (blend_mode == OVERLAY_MODE_SCREEN){
            // get final Red for merge
            int R = ChannelBlend_Screen(r, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_Screen(g, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_Screen(b, bO, alpha);
            return ColorUtil.colorFromRGB(R, G, B);
        }
        else if (blend_mode == OVERLAY_MODE_COLOR_BURN){
            int Ri = ChannelBlend_ColorBurn(r, rO);
            int Gi = ChannelBlend_ColorBurn(g, gO);
            int Bi = ChannelBlend_ColorBurn(b, bO);

            // get final Red for merge
            int R = ChannelBlend_Alpha(Ri, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_Alpha(Gi, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_Alpha(Bi, bO, alpha);
            return ColorUtil.colorFromRGB(R, G, B);
        }
        else if (blend_mode == OVERLAY_MODE_VIVID_LIGHT){
            int Ri = ChannelBlend_VividLight(r, rO);
            int Gi = ChannelBlend_VividLight(g, gO);
            int Bi = ChannelBlend_VividLight(b, bO);

            // get final Red for merge
            int R = ChannelBlend_Alpha(Ri, rO, alpha);
            // get final Green for merge
            int G = ChannelBlend_Alpha(Gi, gO, alpha);
            // get final Blue for merge
            int B = ChannelBlend_Alpha(Bi, bO, alpha);
            return ColorUtil.colorFromRGB(R, G, B);
        }
        else{
            // Any blend_mode value not matched above ends here.
            throw new RuntimeException("blend mode desconhecido");
        }
    }

    /**
     * Weights the original color by alpha against its soft-light result, so alpha 1 returns
     * color's RGB and alpha 0 the soft-light color; the alpha channel is dropped by colorFromRGB.
     */
    public static int completeSoftLight(int color, int overlay, double alpha){
        int normal = completeSoftLight(color, overlay);

        int r = ColorUtil.getRed(color);
        int g = ColorUtil.getGreen(color);
        int b = ColorUtil.getBlue(color);

        int nr = ColorUtil.getRed(normal);
        int ng = ColorUtil.getGreen(normal);
        int nb = ColorUtil.getBlue(normal);

        // get final Red for merge
        int R = ChannelBlend_Alpha(r, nr, alpha);
        // get final Green for merge
        int G = ChannelBlend_Alpha(g, ng, alpha);
        // get final Blue for merge
        int B = ChannelBlend_Alpha(b, nb, alpha);
        return ColorUtil.colorFromRGB(R, G, B);

    }

    /**
     * Call counter shared by every completeSoftLight call; printing happens only while it is at
     * most 10, the first eleven calls.
     */
    static int debugou;
    /**
     * Uses the overlay channel as softLight's base and the color channel as its blend, so the
     * color's channel picks the branch; the color's alpha byte is kept through colorFromARGB.
     */
    public static int completeSoftLight(int color, int overlay){

        if(debugou <= 10){
            System.out.println("Overlay.completeSoftLight() " + color + "  ; overlay : " + overlay);
        }

        // get color RGB values
        int a = ColorUtil.getAlpha(color);
        int r = ColorUtil.getRed(color);
        int g = ColorUtil.getGreen(color);
        int b = ColorUtil.getBlue(color);

        // get overlay RGB values
        int rO = ColorUtil.getRed(overlay);
        int gO = ColorUtil.getGreen(overlay);
        int bO = ColorUtil.getBlue(overlay);

        int result = ColorUtil.colorFromARGB(a, softLight(rO, r), softLight(gO, g), softLight(bO, b));

        if(debugou <= 10){
            System.out.println("Overlay.softLight() saiu : " + result);
        }
        debugou++;

        return result;
    }

    public static void main(String[] args) {
        int result = softLight(74, 86);
        result = softLight(62, 76);
    }

    /**
     * Base is halved, shifted into 64..191 and doubled; blend below 128 scales that down by
     * blend/255, while blend of 128 or more lifts toward 255 by the remaining headroom. Example:
     * base 74, blend 86 gives (37 + 64) * 2 = 202, times 86/255, truncated to 68.
     */
    public static int softLight(int base, int blend) {
      double blend_d = blend / 255.0;

      if (blend < 128) {

          double new_blend_d = ((base >> 1) + 64) * 2;
          return (int) (new_blend_d * blend_d);
    }
    else {

      // Upper branch example: base 200, blend 200 gives (255 - 164) * 2 = 182, and 255 - 182 *
      // 55/255 truncates to 215.
      double new_blend_d = (255 - ((base >> 1) + 64)) * 2;
      double output = (255 - new_blend_d * ((255.0 - blend) / 255.0));
      return (int) output;

    }
  }

    /**
     * percent weights A and 1 - percent weights B, truncated toward zero: A 255, B 0, percent 0.5
     * give 127.
     */
    public static int ChannelBlend_Alpha(int A,int B,double percent){
        double A_d = A;
        double B_d = B;
        return (int) (A_d*percent + B_d*(1.0-percent));
    }

    /**
     * top is softLight's base and base its blend, so base picks the branch; opacity then weights
     * the result against base.
     */
    public static int ChannelBlend_AlphaWithBlend(int top, int base, double opacity){
        return ChannelBlend_Alpha(softLight(top, base), base, opacity);
    }

    /**
     * Color dodge of top over base, weighted by opacity against base.
     */
    private static int Dodge_Alpha(int top, int base, double opacity){


        return ChannelBlend_Alpha(ChannelBlend_ColorDodge(top, base),base,opacity);
    }

    /**
     * Example: top white over base pure red gives value 1 with red's hue 0 and saturation 1, so
     * pure red.
     */
    private static int ChannelBlend_Value(int topColor, int baseColor){
        ColorHSV topHsv = convertRGBtoHSV(topColor);
        ColorHSV baseHsv = convertRGBtoHSV(baseColor);
        return convertHSVtoRGB(baseHsv.H, baseHsv.S, topHsv.V);

    }

    /**
     * A gray topColor has saturation 0, so the result is a gray at baseColor's brightness.
     */
    private static int ChannelBlend_Color(int topColor, int baseColor){
        ColorHSV topHsv = convertRGBtoHSV(topColor);
        ColorHSV baseHsv = convertRGBtoHSV(baseColor);
        return convertHSVtoRGB(topHsv.H, topHsv.S, baseHsv.V);

    }

    /**
     * Difference centered on 128 and clamped to 0..255: top 100, base 200 gives 28, and top 250,
     * base 10 gives 368, clamped to 255.
     */
    private static int ChannelBlend_GrainExtract(int top,int base,double opacity){
        int temp_result = (top-base)+128;
        if (temp_result < 0){
            temp_result = 0;

        }else if (temp_result > 255){
            temp_result = 255;

        }

        return ChannelBlend_Alpha(temp_result, base, opacity);
    }

    /**
     * Example: top 200, base 100 branch on 200, giving 255 - 17050 / 255 = 255 - 66 = 189 before
     * opacity weights it against base.
     */
    private static int ChannelBlend_HardLight(int top,int base,double opacity){
        // Hard light is overlay with the layers swapped, so the top channel picks the formula.
        return ChannelBlend_Alpha(ChannelBlend_Overlay(base, top), base, opacity);
    }

    /**
     * Product scaled back to 0..255 with truncation: 128 and 128 give 16384 / 255 = 64.
     */
    private static int ChannelBlend_Multiply(int top,int base){
        return top*base/255;
    }

    /**
     * The inverted product is divided by 256 through the shift: top 128, base 128 give 255 -
     * (16129 >> 8) = 192.
     */
    private static int ChannelBlend_Screen(int top,int base,double opacity){
        return ChannelBlend_Alpha(255-(((255-top) * (255-base)) >> 8),base,opacity);
    }

    /**
     * Below 128 base multiplies doubled, otherwise it screens doubled; base 64, top 100 give 12800
     * / 255 = 50.
     */
    private static int ChannelBlend_Overlay(int top,int base){
        return base < 128 ? (2 * top * base / 255) : (255 - 2 * (255 - top) * (255 - base) / 255);
    }

    /**
     * Base 255 returns 255 directly, keeping the divisor nonzero; otherwise top times 256 over 255
     * - base, capped at 255: top 50, base 155 give 12800 / 100 = 128.
     */
    private static int ChannelBlend_ColorDodge(int top, int base){
        return base == 255 ? base : Math.min(255, ((top << 8 ) / (255 - base)));
    }

    /**
     * Base 0 returns 0 and avoids dividing by zero; top 200, base 100 give 255 - 14080 / 100 =
     * 115, floored at 0.
     */
    private static int ChannelBlend_ColorBurn(int top,int base){
        return base == 0 ? base : Math.max(0, (255 - ((255 - top) << 8 ) / base));

    }

    /**
     * Base below 128 burns with base doubled (0..254), otherwise dodges with (base - 128) doubled
     * (0..254), so the dodge divisor is at least 1; base 255 with top 1 gives 256, capped at 255.
     */
    private static int ChannelBlend_VividLight(int top, int base){
        return base < 128 ? (ChannelBlend_ColorBurn(top,(2 * base))) : (ChannelBlend_ColorDodge(top,(2 * (base - 128))));
    }


}

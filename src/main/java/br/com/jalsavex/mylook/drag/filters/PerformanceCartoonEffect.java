/*
 * Image filters for a cartoon look that work on packed 0xRRGGBB pixel ints, stored row by row with
 * width pixels per row. commit runs them in a fixed order on one array: a box blur, a contrast
 * stretch, an oil-paint quantisation, then an emboss pass. The emboss pass turns a pixel black
 * where the relief shading falls at or under a threshold and leaves other pixels as they were.
 * Each step rewrites the array in place, so every step reads the previous step's output. Private
 * helpers pack and unpack the colour bytes, and alternate blur and oil variants sit beside the
 * ones commit calls.
 */
package br.com.jalsavex.mylook.drag.filters;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PerformanceCartoonEffect {

    /**
     * Float copy of pi, used by embossV3 to turn degrees into radians.
     */
    public static final float PI = (float) Math.PI;

		/**
		 * Stretches each colour channel away from mid-grey 128 by the factor (contrast + 1)
		 * squared, kept as a fixed-point integer k with 15 fraction bits. With contrast 0.6, k is
		 * 83887 (about 2.56): red 200 becomes 72 * 83887 >> 15 = 184, plus 128 = 312, which is
		 * clamped to 255. The loops visit width * height entries in order.
		 */
		public void BrightContrast(int width, int height, int[] data, float contrast) {

			float c = (contrast + 1.0f);
			c *= c;
            c *= 32768;
        	int k = (int)c + 1;

        	int index = 0;
			for (int y=0; y<width; y++) {
				for (int x=0; x<height; x++, index++) {
					int p = data[index];
					int r = getRed(p);
                    int g = getGreen(p);
                    int b = getBlue(p);


                    // Contrast 0 gives k = 32769, the factor 1.0, so the channels are left as
                    // read; the pixel is still repacked below, which clears its alpha byte.
                    if (k != 32769) {
                        r -= 128;
                        g -= 128;
                        b -= 128;
                        // Maiores que 128 vão para o mais aceso
                        // e os menores que 128 vão para o mais escuro
                        // mudando os limites. Multiplica pela força
                        r = r * k >> 15;
                        g = g * k >> 15;
                        b = b * k >> 15;

                        // Undoes the centring. The arithmetic shift above floors, so -28 * 83887
                        // >> 15 is -72 and red 100 ends at 56. Results outside 0..255 are clamped
                        // next.
                        r += 128;
                        g += 128;
                        b += 128;

                        if (r > 255)
                            r = 255;
                        else if (r < 0)
                            r = 0;

                        if (g > 255)
                            g = 255;
                        else if (g < 0)
                            g = 0;

                        if (b > 255)
                            b = 255;
                        else if (b < 0)
                            b = 0;
                    }

                    data[index] = colorFromRGB(r, g, b);
                }
            }
        }

    /**
     * Builds a name from the current time in the default time zone, down to milliseconds.
     */
    public String generateName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
        return sdf.format(new Date());
    }

    /**
     * Truncated, unweighted mean of the three colour bytes: pure red (255, 0, 0) gives 85. Alpha
     * is ignored.
     */
    public static int brightness(int rgb) {
        return (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) / 3;
    }

    /**
     * Shades a relief of the image lit from the given direction and blackens pixels where that
     * shade's luma is at or under threshold; other pixels keep their value. With commit's values
     * (elevation 90, width45 25), Lx and Ly truncate to 0, Lz is 255 and Nz is 61. NdotL is then
     * always 15555 and Shade = 15555 / sqrt(Nx² + Ny² + 3721). A gradient of Nx = 200, Ny = 0
     * gives 74, which turns black at threshold 128.
     */
    public void embossV3(int width, int height, int[] data, float azimuth, float elevation,
                         float width45,
                         int threshold) {
        System.out.println("PerformanceCartoonEffect.embossV3() antes: azimuth "+azimuth+" eleation "+elevation+" width45 "+width45);
        azimuth = azimuth * PI / 180.0f;
        elevation = elevation * PI / 180.0f;
        System.out.println("PerformanceCartoonEffect.embossV3() depois: azimuth "+azimuth+" eleation "+elevation+" width45 "+width45);
        // Vetor da luz
        int Lx = (int) (Math.cos(azimuth) * Math.cos(elevation) * 255.9f);
        int Ly = (int) (Math.sin(azimuth) * Math.cos(elevation) * 255.9f);
        int Lz = (int) (Math.sin(elevation) * 255.9f);
        // Componente z da normal
        int Nz = (int) (1530.0f / width45);
        int Nz2 = Nz * Nz;
        int NzLz = Nz * Lz;

        int index = 0;
        int bufferWidth = width * 3; // Três linhas da imagem
        int buffer[] = new int[bufferWidth]; // Linha atual e as duas seguintes
        int rowStart = 0;

        for(int y = 0; y < height; y++) {
            // Snapshot of rows y, y + 1 and y + 2, taken before row y is rewritten, so the
            // gradients read pixels as they were before this pass. It is refreshed only while
            // three rows remain; the last two rows take the edge branch and never read it.
            if(y < height - 2) System.arraycopy(data, rowStart, buffer, 0, bufferWidth);

            for (int x = 0; x < width; x++) {
                int Shade = 0;
                // Row 0, the last two rows, column 0 and the last two columns all get Lz, the same
                // shade as a flat region.
                if (y == 0 || y >= height - 2 || x == 0 || x >= width - 2) {
                    // Bordas da imagem ficam com a luz direta
                    Shade = Lz;
                } else {
                    int top = x;
                    int mid = width + x;
                    int bottom = width * 2 + x;
                    // Horizontal gradient: left column minus right column over the three buffered
                    // rows. With brightness up to 255, Nx ranges from -765 to 765.
                    int Nx = brightness(buffer[top-1]) + brightness(buffer[mid-1]) + brightness(buffer[bottom-1])
                            - brightness(buffer[top+1]) - brightness(buffer[mid+1]) - brightness(buffer[bottom+1]);

                    // Vertical gradient: bottom row minus top row, over columns x - 1 to x + 1.
                    int Ny = brightness(buffer[bottom-1]) + brightness(buffer[bottom]) + brightness(buffer[bottom+1])
                            - brightness(buffer[top-1]) - brightness(buffer[top]) - brightness(buffer[top+1]);

                    if (Nx == 0 && Ny == 0) {
                        // Região plana recebe apenas a componente z da luz
                        Shade = Lz;
                    } else {
                        // Calculando NdotL
                        int NdotL = Nx * Lx + Ny * Ly + NzLz;

                        // Surfaces facing away from the light get shade 0, which is black for any
                        // threshold of 0 or more.
                        if (NdotL < 0) {
                            Shade = 0;
                        } else {
                            // Shade is NdotL divided by the normal's length, truncated. It stays
                            // within 0..255 because the integer light vector's length is at most
                            // about 255.9.
                            double d = NdotL / Math.sqrt(Nx * Nx + Ny * Ny + Nz2);
                            Shade = (int) d;
                        }
                    }
                }

                // Gera uma nova cor em preto e branco

                int rgb = colorFromRGB(Shade, Shade, Shade);

                // Onde o relevo fica escuro o pixel vira preto
                int cor_nova = blackWhite(rgb, threshold);

                // blackWhite returns only 0 or 0x00FFFFFF. The black case also clears alpha; the
                // other case keeps the pixel as it was.
                if (cor_nova == 0x00000000) {
                    data[index] = 0x00000000;
                    index++;
                } else {
                    int cor_atual = data[index];
                    data[index] = cor_atual;
                    index++;
                }
            }

            // Moves the snapshot start to the next row; index has already advanced by width.
            rowStart += width;
        }
    }

    /**
     * Classifies a pixel by Rec. 709 luma: returns 0x00FFFFFF when the truncated luma is strictly
     * above threshold, otherwise 0. A grey of 128 with threshold 128 therefore comes out 0.
     */
    public int blackWhite(int rgb,
                          int threshold) {

        int r = this.getRed(rgb);
        int g = this.getGreen(rgb);
        int b = this.getBlue(rgb);

        double lum = 0.2126 * r + 0.7152 * g + 0.0722 * b;
        int lum_int = (int) (lum);

        int color_new = 0x00000000;
        if (lum_int > threshold) {
            // Vai para branco
            color_new = 0x00FFFFFF;
        }
        return color_new;
    }

    /**
     * Separable box blur of side 2 * radius + 1. A horizontal pass keeps a running sum per row
     * into the r, g and b arrays, then a vertical pass does the same down each column and writes
     * opaque pixels back. Out-of-range neighbours are clamped to the nearest edge pixel, so at x =
     * 0 with radius 1 the window is pix[0], pix[0], pix[1].
     */
    public void fastblurOK(int w, int h, int[] pix, int radius) {

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = radius + radius + 1;

        int r[] = new int[wh];
        int g[] = new int[wh];
        int b[] = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, p2, yp, yi, yw;
        int vmin[] = new int[Math.max(w, h)];
        int vmax[] = new int[Math.max(w, h)];

        // Lookup table for sum / div. A sum of div channel values is at most 255 * div, so 256 *
        // div entries cover every sum.
        int dv[] = new int[256 * div];
        for (i = 0; i < 256 * div; i++) {
            dv[i] = (i / div);
        }

        yw = yi = 0;

        for (y = 0; y < h; y++) {
            rsum = gsum = bsum = 0;
            for (i = -radius; i <= radius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                rsum += getRed(p);
                gsum += getGreen(p);
                bsum += getBlue(p);
            }
            for (x = 0; x < w; x++) {

                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                if (y == 0) {
                    // Indexes of the pixel entering and the pixel leaving the window as it slides
                    // from x to x + 1, clamped to the row. They depend only on x, so they are
                    // filled on the first row and reused.
                    vmin[x] = Math.min(x + radius + 1, wm);
                    vmax[x] = Math.max(x - radius, 0);
                }
                p = pix[yw + vmin[x]];
                p2 = pix[yw + vmax[x]];

                // The masked difference is an exact multiple of 65536, so the arithmetic shift
                // yields the signed change in red without unpacking each pixel.
                rsum += ((p & 0xff0000) - (p2 & 0xff0000)) >> 16;
                gsum += ((p & 0x00ff00) - (p2 & 0x00ff00)) >> 8;
                bsum += ( p & 0x0000ff) - ( p2 & 0x0000ff);

                yi++;
            }
            yw += w;
        }

        for (x = 0; x < w; x++) {
            rsum = gsum = bsum = 0;
            // Starts radius rows above the column; Math.max clamps those rows to row 0, repeating
            // the top pixel just as the horizontal pass repeats edge pixels.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                rsum += r[yi];
                gsum += g[yi];
                bsum += b[yi];
                yp += w;
            }
            yi = x;
            for (y = 0; y < h; y++) {
                pix[yi] = 0xff000000 | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                if (x == 0) {
                    // Offsets, already multiplied by w, of the entering and leaving rows. They are
                    // filled on the first column and reused for the others.
                    vmin[y] = Math.min(y + radius + 1, hm) * w;
                    vmax[y] = Math.max(y - radius, 0) * w;
                }
                p = x + vmin[y];

                rsum += r[p] - r[x + vmax[y]];
                gsum += g[p] - g[x + vmax[y]];
                bsum += b[p] - b[x + vmax[y]];

                yi += w;
            }
        }
    }

    /**
     * Box blur that works in bands of 2 * radius + 1 rows, so its scratch stack holds only
     * kernelSize rows of w pixels. Images shorter than one band skip the loop and are left
     * unchanged.
     */
    public void fastblur(final int w, final int h, final int[] rgbRaster, final int radius) {

        final int kernelSizeHalf = radius * 2; 	// Tamanho da máscara de kernel do blur
        final int kernelSize=kernelSizeHalf+1;	// Valor real do tamanho da máscara de kernel
        final int wm = w - 1; 					// Número de pixels da largura da imagem - 1
        final int km = kernelSize - 1; 			// Tamanho do kernel - 1
        final int div = radius + radius + 1; 	// Divisor da média

        // Array que contém os pixels temporários
        final int wksz = w*kernelSize;
        final int stack[] = new int[wksz];

        int rsum, gsum, bsum, x, y, i, p, p2, yp, k, yi, yw;
        int vmin[] = new int[Math.max(w, kernelSize)];
        int vmax[] = new int[Math.max(w, kernelSize)];

        final int dvlen = 256 * div;
        int dv[] = new int[dvlen];
        for (i = 0; i < dvlen; i++) {
            dv[i] = ((i) / div);
        }

        // For each y, a band of kernelSize rows starting at y is blurred across, then blurred down
        // into the stack, and only row y is written back. The later rows are written again by
        // later bands. The last band starts kernelSize rows above the bottom and writes them all.
        for (y = 0; y <= h-kernelSize; y++) {
            yi = 0;
            yw = 0;

            for (k = 0; k < kernelSize; k++) {
                rsum = gsum = bsum = 0;
                for (i = -radius; i <= radius; i++) {
                    // Here yi is k * w, so the index picks column clamp(i) of image row y + k. The
                    // stack stores that row's blurred pixels packed without alpha.
                    p = rgbRaster[yi + Math.min(wm, Math.max(i, 0)) +y*w];
                    rsum += getRed(p);
                    gsum += getGreen(p);
                    bsum += getBlue(p);
                }
                for (x = 0; x < w; x++) {

                    stack[yi] = colorFromRGB(dv[rsum], dv[gsum], dv[bsum]);

                    // vmin and vmax are shared with the vertical pass, which overwrites their
                    // first kernelSize entries, so the horizontal offsets are recomputed at k = 0
                    // in every band.
                    if (k == 0) {
                        vmin[x] = Math.min(x + radius + 1, wm);
                        vmax[x] = Math.max(x - radius, 0);
                    }
                    p = rgbRaster[yw + vmin[x] +y*w];
                    p2 = rgbRaster[yw + vmax[x] +y*w];
                    rsum += (p & 0xff0000) - (p2 & 0xff0000) >> 16;
                    gsum += (p & 0x00ff00) - (p2 & 0x00ff00) >> 8;
                    bsum += (p & 0x0000ff) - (p2 & 0x0000ff);
                    yi++;
                }
                yw += w;
            }
            // Equals radius, since kernelSize is 2 * radius + 1.
            int kernelhalf = kernelSize / 2;
            for (x = 0; x < w; x++) {
                rsum = gsum = bsum = 0;
                // The vertical window starts above the band. Math.max clamps it to the band's
                // first stack row, and vmin below clamps it to the band's last row, km.
                yp = -kernelhalf * w;
                for (i = -kernelhalf; i <= kernelhalf; i++) {
                    yi = Math.max(0, yp) + x;
                    rsum += getRed(stack[yi]);
                    gsum += getGreen(stack[yi]);
                    bsum += getBlue(stack[yi]);
                    yp += w;
                }
                yi = x;
                for (k = 0; k < kernelSize; k++) {
                    rgbRaster[yi+y*w] = 0xff000000 | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                    if (x == 0) {
                        // Offsets, multiplied by w, of the entering and leaving stack rows;
                        // computed on column 0 of each band.
                        vmin[k] = Math.min(k + kernelhalf + 1, km) * w;
                        vmax[k] = Math.max(k - kernelhalf, 0) * w;
                    }
                    p = x + vmin[k];

                    rsum += getRed(stack[p]) - getRed(stack[x + vmax[k]]);
                    gsum += getGreen(stack[p]) - getGreen(stack[x + vmax[k]]);
                    bsum += getBlue(stack[p]) - getBlue(stack[x + vmax[k]]);

                    yi += w;
                }
            }
        }
    }

    /**
     * Oil-paint filter that writes into a new array and only reads sourcePixels. For each pixel it
     * sorts every channel value in the clipped (2 * radius + 1) square into levels bins by value *
     * levels / 256. Per channel it picks the bin with the most values (the lowest bin on a tie)
     * and outputs that bin's mean, keeping the source alpha. With levels 2, values 0 to 127 fall
     * in bin 0 and values 128 to 255 in bin 1.
     */
    public int[] oilFilterOK(int w, int h, int[] sourcePixels, int radius, int levels) {
        int[] redCount = new int[levels];
        int[] greenCount = new int[levels];
        int[] blueCount = new int[levels];
        int[] redValues = new int[levels];
        int[] greenValues = new int[levels];
        int[] blueValues = new int[levels];

        int[] destColors = new int[w*h];

        // Processa a imagem
        int ym, ymi, ixy=0;
        for(int y = 0; y < h; y++){
            for(int x = 0; x < w; x++){
                // Zera os valores
                int r,g,b,rdx,gdx,bdx,ri,gi,bi;

                for(int i = 0; i < levels; i++){
                    redValues[i] = greenValues[i] = blueValues[i]  = redCount[i] = greenCount[i] = blueCount[i] = 0;
                }

                for(int j = -radius; j <= radius; j++){
                    ym = y + j;
                    if(ym < 0 || ym >= h){
                        continue;
                    }
                    ymi = ym * w;
                    for(int i = -radius; i <= radius; i++){
                        int xm = x+i;
                        if(xm < 0 || xm >= w){
                            continue;
                        }
                        int rgb = sourcePixels[ymi + xm];
                        r = (rgb >> 16) & 0xFF;
                        g = (rgb >> 8) & 0xFF;
                        b = rgb & 0xFF;
                        ri = (r * levels) / 256;
                        gi = (g * levels) / 256;
                        bi = (b * levels) / 256;
                        redValues[ri] += r;
                        greenValues[gi] += g;
                        blueValues[bi] += b;
                        redCount[ri]++;
                        greenCount[gi]++;
                        blueCount[bi]++;
                    }
                }
                rdx = 0;
                gdx = 0;
                bdx = 0;
                for(int l = 1; l < levels; l++){
                    if(redCount[l] > redCount[rdx]){
                        rdx = l;
                    }
                    if(greenCount[l] > greenCount[gdx]){
                        gdx = l;
                    }
                    if(blueCount[l] > blueCount[bdx]){
                        bdx = l;
                    }
                }
                // The chosen bin always has at least one member, because the pixel itself is
                // counted, so this never divides by zero.
                r = redValues[rdx] / redCount[rdx];
                g = greenValues[gdx] / greenCount[gdx];
                b = blueValues[bdx] / blueCount[bdx];

                destColors[ixy] = (r << 16) | (sourcePixels[ixy] & 0xff000000) | (g << 8) | b;
                ixy++;
            }
        }

        return destColors;
    }

    /**
     * In-place form of the oil filter. Each row reads a window of kernelSize source rows copied
     * into rgbBufferOut and writes its results into rgbLineOut, a ring of radius + 1 rows where
     * row y uses slot y % (radius + 1). Result rows are copied back into sourcePixels later, from
     * the ring. With radius 2, row 7 goes to slot 1.
     */
    public void oilFilter(final int w, final int h, int[] sourcePixels, int radius, int levels) {
        int[] redCount = new int[levels];
        int[] greenCount = new int[levels];
        int[] blueCount = new int[levels];
        int[] redValues = new int[levels];
        int[] greenValues = new int[levels];
        int[] blueValues = new int[levels];

        int kernelSize = radius * 2 + 1;
        int[] rgbBufferOut = new int[kernelSize*w];
        int[] rgbLineOut = new int[(radius+1)*w];

        int startImage, startBuffer = 0, endBuffer;
        // Primeira linha ainda não copiada de volta para a imagem
        int pendingRow = 0;


        for(int y = 0; y < h; y++){

            int offsetFirstRow = y - radius;
            int offsetLastRow = h - y - 1;
            // Não pode deslocar tamanho do raio + 1
            int offset = offsetLastRow <= radius ? h - kernelSize : (offsetFirstRow < 0 ? 0 : y - radius);
            startImage = offset * w;

            // The window moves only while y is at most h - 1 - radius; after that, the last copy
            // stays in use.
            if (offsetLastRow >= radius) {
                System.arraycopy(sourcePixels, startImage, rgbBufferOut, 0, kernelSize * w);
            }

            // At y = h - 1 - radius, before this row is computed, ring rows starting at slot
            // offset % (radius + 1) are copied into the image at row offset. If they run past the
            // ring's end, the copy is split and continues from slot 0.
            if(offsetLastRow == radius) {

                // Valores a copiar do buffer para a imagem
                startBuffer = ((offset)%(1+radius)) * w;
                endBuffer   = radius * w;

                if ((startBuffer+endBuffer) > rgbLineOut.length) {
                    endBuffer = rgbLineOut.length - startBuffer;
                    int lines = endBuffer / w;

                    // Buffer para posição
                    System.arraycopy(rgbLineOut, startBuffer,
                            sourcePixels, startImage, endBuffer);
                    // Copiado para posição a partir do zero no vetor
                    System.arraycopy(rgbLineOut, 0,
                            sourcePixels, startImage + lines * w, rgbLineOut.length - endBuffer);
                } else {
                    System.arraycopy(rgbLineOut, startBuffer,
                            sourcePixels, startImage, endBuffer);
                }
            }

            for(int x = 0; x < w; x++){



                // Zera os valores
                int r,g,b,rdx,gdx,bdx,ri,gi,bi;

                for(int i = 0; i < levels; i++){
                    redValues[i] = greenValues[i] = blueValues[i] = redCount[i] = greenCount[i] = blueCount[i] = 0;
                }

                for(int j = -radius; j <= radius; j++){
                    int ym = y + j;
                    // Row within rgbBufferOut; for h of at least kernelSize, ym - offset stays in
                    // 0..kernelSize - 1 for every row that passes the bounds test.
                    int bufferRow = ym - offset;
                    if(ym < 0 || ym >= h){
                        continue;
                    }
                    int ymi = bufferRow * w;
                    for(int i = -radius; i <= radius; i++){
                        int xm = x+i;
                        if(xm < 0 || xm >= w){
                            continue;
                        }
                        int rgb = rgbBufferOut[ymi + xm];
                        r = (rgb >> 16) & 0xFF;
                        g = (rgb >> 8) & 0xFF;
                        b = rgb & 0xFF;
                        ri = (r * levels) / 256;
                        gi = (g * levels) / 256;
                        bi = (b * levels) / 256;
                        redValues[ri] += r;
                        greenValues[gi] += g;
                        blueValues[bi] += b;
                        redCount[ri]++;
                        greenCount[gi]++;
                        blueCount[bi]++;
                    }
                }
                rdx = 0;
                gdx = 0;
                bdx = 0;
                for(int l = 1; l < levels; l++){
                    if(redCount[l] > redCount[rdx]){
                        rdx = l;
                    }
                    if(greenCount[l] > greenCount[gdx]){
                        gdx = l;
                    }
                    if(blueCount[l] > blueCount[bdx]){
                        bdx = l;
                    }
                }
                r = redValues[rdx] / redCount[rdx];
                g = greenValues[gdx] / greenCount[gdx];
                b = blueValues[bdx] / blueCount[bdx];
                if(x == 0) {
                    // Where to save
                    startBuffer = (y % (1 + radius)) * w;
                }
                int outp = colorFromRGB(r, g, b);
                rgbLineOut[startBuffer+x] = outp;
            }

            int ym2 = y + 1;
            int offsetFirstRow2 = ym2 - radius;

            // Resolve problema copiando do outro lado se for primeira ou ultima linha
            int offset2 = offsetLastRow <= radius ? h - kernelSize : (offsetFirstRow2 < 0 ? 0 : offsetFirstRow2);

            if (offset2 >= 1) {
                // Slot holding the result for row offset, which is y - radius in the middle of the
                // image.
                startBuffer = (offset%(1+radius)) * w;
                // se não for linha ultima ou a linha primeira com o tamanho do raio, salva

                if(y == h-1) {
                    // Copia as linhas restantes do buffer para a imagem
                    int pendingBuffer = (pendingRow % (1+radius)) * w;

                    if (((radius + 1) * w + pendingBuffer) > rgbLineOut.length) {
                        endBuffer = rgbLineOut.length - pendingBuffer;
                        int lines = endBuffer / w;

                        System.arraycopy(rgbLineOut, pendingBuffer,
                                sourcePixels, pendingRow * w, endBuffer);
                        System.arraycopy(rgbLineOut, 0,
                                sourcePixels, (pendingRow + lines) * w, rgbLineOut.length - endBuffer);
                    } else {
                        System.arraycopy(rgbLineOut, 0,
                                sourcePixels, pendingRow * w, rgbLineOut.length);
                    }
                } else if(offsetLastRow > radius) {
                    // Writes back row y - radius, which the next window, starting at y + 1 -
                    // radius, no longer includes.
                    System.arraycopy(rgbLineOut, startBuffer,
                            sourcePixels, startImage, w);
                    pendingRow = y + 1;
                }
            }
        }

    }

    /**
     * Runs the cartoon pipeline in place on one array, printing each step's time in milliseconds.
     * Order matters, since each step reads the previous step's output. An exception is printed and
     * skips the remaining steps, leaving the steps already run applied.
     */
    public void commit(int[] intArray, int width, int height) {
        try {
            long inicio_total = System.currentTimeMillis();

            long inicio = System.currentTimeMillis();
            fastblur(width, height, intArray, 1);
            long demorou = System.currentTimeMillis() - inicio;
            System.out.println("CartoonEffect.commit() fastBlur TEMPO " + demorou);

            long inicio_contraste = System.currentTimeMillis();
            BrightContrast(width, height, intArray, (float)0.6);
            long demorou_contraste = System.currentTimeMillis() - inicio_contraste;
            System.out.println("CartoonEffect.commit() contraste TEMPO " + demorou_contraste);

            long inicio_oil = System.currentTimeMillis();
            oilFilter(width, height, intArray, 2, 2);
            long demorou_oil = System.currentTimeMillis() - inicio_oil;
            System.out.println("CartoonEffect.commit() oilFilter TEMPO " + demorou_oil);

            long inicio_black = System.currentTimeMillis();
            // Light comes from straight above (elevation 90), so only how steep the relief is
            // decides which pixels turn black.
            embossV3(width, height, intArray, 5.0f, 90.0f, 25.0f, 128);
            long demorou_black = System.currentTimeMillis() - inicio_black;
            System.out.println("CartoonEffect.commit() black + emboss TEMPO " + demorou_black);

            long demorou_total = System.currentTimeMillis() - inicio_total;
            System.out.println("CartoonEffect.commit() " + demorou_total);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs three colour bytes, masking each to 8 bits, so the alpha byte is always 0; an
     * out-of-range 256 would wrap to 0.
     */
    private int colorFromRGB(int r, int g, int b) {
        return (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    private int getBlue(int rgbPixel) {
        return rgbPixel & 255;
    }

    private int getGreen(int rgbPixel) {
        return (rgbPixel & 0xff00) >> 8;
    }

    /**
     * 16711680 is 0xFF0000, the red byte mask.
     */
    private int getRed(int rgbPixel) {
        return (rgbPixel & 16711680) >> 16;
    }
}

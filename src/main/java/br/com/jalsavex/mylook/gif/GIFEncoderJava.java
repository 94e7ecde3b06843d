package br.com.jalsavex.mylook.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Codificador de GIF animado (GIF89a) em Java. Cores reduzidas a uma paleta fixa de 6x7x6 niveis
 * (252 cores), compressao LZW, repeticao infinita (NETSCAPE2.0) e atraso por quadro.
 * Uso: start, setSize, setDelay, addFrame para cada quadro, finish.
 */
public class GIFEncoderJava {

	private static final int LEVELS_R = 6;
	private static final int LEVELS_G = 7;
	private static final int LEVELS_B = 6;

	private OutputStream out;
	private int width;
	private int height;
	/** Atraso do proximo quadro, em centesimos de segundo. */
	private int delay = 0;
	private boolean firstFrame = true;

	public void start(OutputStream os) throws IOException {
		out = os;
		writeString("GIF89a");
		firstFrame = true;
	}

	/** Atraso, em milissegundos, dos quadros adicionados a seguir. */
	public void setDelay(int ms) {
		// GIF delays are in hundredths of a second; for example, 125 ms rounds to 13.
		delay = Math.round(ms / 10.0f);
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void addFrame(Bitmap bmp) throws IOException {
		// An unset size is taken from the first bitmap.
		if (width <= 0 || height <= 0) {
			setSize(bmp.getWidth(), bmp.getHeight());
		}
		// A bitmap smaller than the set size leaves the rest of the frame black.
		int[] pixels = new int[width * height];
		// The stride is width, so rows stay aligned when the bitmap is narrower than the frame.
		bmp.getPixels(pixels, 0, width, 0, 0, Math.min(width, bmp.getWidth()), Math.min(height, bmp.getHeight()));
		addFrame(pixels);
	}

	/**
	 * Adiciona um quadro de width x height pixels ARGB (o alfa e ignorado).
	 */
	public void addFrame(int[] argb) throws IOException {
		// The screen descriptor and loop block are written once, before the first frame, so later
		// setSize calls do not change the screen size.
		if (firstFrame) {
			writeLogicalScreen();
			writeNetscapeLoop();
			firstFrame = false;
		}
		// graphic control extension: disposal none, no transparency, delay
		out.write(0x21);
		out.write(0xF9);
		// The block size is 4, then the packed flags, the delay, the transparent index (unused)
		// and the terminator.
		out.write(4);
		out.write(0);
		writeShort(delay);
		out.write(0);
		out.write(0);

		// image descriptor: whole screen, global colour table, not interlaced
		out.write(0x2C);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		// 0 means no local colour table and no interlace.
		out.write(0);

		byte[] indexed = new byte[width * height];
		for (int i = 0; i < indexed.length; i++) {
			indexed[i] = (byte) colorIndex(argb[i]);
		}
		new LZWEncoder(indexed).encode(out);
	}

	public void finish() throws IOException {
		out.write(0x3B); // trailer
		out.flush();
	}

	private static int colorIndex(int argb) {
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		// Each channel is rounded to the nearest level. For example, r=128 gives (640+127)/255 =
		// 3. The largest index is (5*7+6)*6+5 = 251, so it always fits the 256-entry table.
		int ri = (r * (LEVELS_R - 1) + 127) / 255;
		int gi = (g * (LEVELS_G - 1) + 127) / 255;
		int bi = (b * (LEVELS_B - 1) + 127) / 255;
		return (ri * LEVELS_G + gi) * LEVELS_B + bi;
	}

	private void writeLogicalScreen() throws IOException {
		writeShort(width);
		writeShort(height);
		// global colour table of 256 entries (2^(7+1)), colour resolution 8 bits
		out.write(0x80 | 0x70 | 0x07);
		out.write(0); // background colour index
		out.write(0); // pixel aspect ratio
		int entries = 0;
		for (int ri = 0; ri < LEVELS_R; ri++) {
			for (int gi = 0; gi < LEVELS_G; gi++) {
				for (int bi = 0; bi < LEVELS_B; bi++) {
					// Each level is spread over 0..255. For example, gi=3 of 6 gives 127.
					out.write(ri * 255 / (LEVELS_R - 1));
					out.write(gi * 255 / (LEVELS_G - 1));
					out.write(bi * 255 / (LEVELS_B - 1));
					entries++;
				}
			}
		}
		// The header declares 256 entries, so the unused 4 are padded with black.
		for (; entries < 256; entries++) {
			out.write(0);
			out.write(0);
			out.write(0);
		}
	}

	private void writeNetscapeLoop() throws IOException {
		out.write(0x21);
		out.write(0xFF);
		out.write(11);
		writeString("NETSCAPE2.0");
		// This is a 3-byte sub-block; id 1 is the loop count.
		out.write(3);
		out.write(1);
		writeShort(0); // 0 = repetir sempre
		out.write(0);
	}

	/**
	 * The value is written little-endian, and only the low 16 bits are kept.
	 */
	private void writeShort(int value) throws IOException {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}

	private void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			// Only the low byte of each char is written, so only ASCII text is valid.
			out.write((byte) s.charAt(i));
		}
	}

	/**
	 * LZW de GIF para indices de 8 bits: codigos de 9 a 12 bits, tabela reiniciada (clear code)
	 * quando enche, saida em sub-blocos de ate 255 bytes.
	 */
	private static class LZWEncoder {
		/**
		 * Palette indexes use 8 bits, so the clear code is 256, the end code is 257 and the first
		 * free code is 258.
		 */
		private static final int MIN_CODE_SIZE = 8;
		private static final int MAX_BITS = 12;
		private static final int MAX_CODE = 1 << MAX_BITS;
		/**
		 * The table is prime and larger than the 4096 possible codes. A free slot always exists
		 * and the probe step visits every slot, so the lookup loop ends.
		 */
		private static final int HSIZE = 5003;

		private final byte[] pixels;
		private final int[] htab = new int[HSIZE];
		private final int[] codetab = new int[HSIZE];

		private final int clearCode = 1 << MIN_CODE_SIZE;
		private final int eofCode = clearCode + 1;
		private int nBits;
		private int maxCode;
		private int freeEnt;
		private boolean clearFlag;

		private int accum = 0;
		private int accumBits = 0;
		private final byte[] packet = new byte[255];
		private int packetSize = 0;

		LZWEncoder(byte[] pixels) {
			this.pixels = pixels;
		}

		void encode(OutputStream os) throws IOException {
			os.write(MIN_CODE_SIZE);

			nBits = MIN_CODE_SIZE + 1;
			maxCode = (1 << nBits) - 1;
			freeEnt = clearCode + 2;
			clearFlag = false;
			clearHash();
			output(clearCode, os);

			// An empty frame still writes code 0 before the end code.
			int ent = pixels.length > 0 ? pixels[0] & 0xFF : 0;
			for (int p = 1; p < pixels.length; p++) {
				int c = pixels[p] & 0xFF;
				// The key joins the next pixel with the current prefix. A prefix is below 4096, so
				// it fits in the low 12 bits.
				int fcode = (c << MAX_BITS) + ent;
				int i = ((c << 4) ^ ent) % HSIZE;
				int disp = (i == 0) ? 1 : HSIZE - i;
				boolean found = false;
				// -1 marks an empty slot, as set by clearHash.
				while (htab[i] >= 0) {
					if (htab[i] == fcode) {
						ent = codetab[i];
						found = true;
						break;
					}
					i -= disp;
					if (i < 0) {
						i += HSIZE;
					}
				}
				if (found) {
					continue;
				}
				output(ent, os);
				ent = c;
				// When freeEnt reaches 4096, the dictionary restarts, so codes never exceed 12
				// bits.
				if (freeEnt < MAX_CODE) {
					codetab[i] = freeEnt++;
					htab[i] = fcode;
				} else {
					// tabela cheia: recomeca
					clearHash();
					freeEnt = clearCode + 2;
					clearFlag = true;
					output(clearCode, os);
				}
			}
			output(ent, os);
			output(eofCode, os);

			// bits restantes e bloco terminador
			while (accumBits > 0) {
				// After output, fewer than 8 bits remain here, so this writes at most one byte.
				addByte(accum & 0xFF, os);
				accum >>= 8;
				accumBits = Math.max(0, accumBits - 8);
			}
			flushPacket(os);
			// A zero-length block ends the image data.
			os.write(0);
		}

		private void clearHash() {
			for (int i = 0; i < HSIZE; i++) {
				htab[i] = -1;
			}
		}

		private void output(int code, OutputStream os) throws IOException {
			// Codes are packed LSB-first. At most 7 pending bits plus 12 new ones fit in an int.
			accum |= code << accumBits;
			accumBits += nBits;
			while (accumBits >= 8) {
				addByte(accum & 0xFF, os);
				accum >>>= 8;
				accumBits -= 8;
			}
			// the width grows once the next free code no longer fits
			if (freeEnt > maxCode || clearFlag) {
				// After a clear code the width returns to 9 bits.
				if (clearFlag) {
					nBits = MIN_CODE_SIZE + 1;
					maxCode = (1 << nBits) - 1;
					clearFlag = false;
				} else {
					nBits++;
					// At 12 bits maxCode becomes 4096, which freeEnt never exceeds, so the width
					// stops growing.
					maxCode = (nBits == MAX_BITS) ? MAX_CODE : (1 << nBits) - 1;
				}
			}
		}

		private void addByte(int b, OutputStream os) throws IOException {
			packet[packetSize++] = (byte) b;
			// GIF sub-blocks hold at most 255 bytes, each preceded by its length.
			if (packetSize >= 255) {
				flushPacket(os);
			}
		}

		private void flushPacket(OutputStream os) throws IOException {
			if (packetSize > 0) {
				os.write(packetSize);
				os.write(packet, 0, packetSize);
				packetSize = 0;
			}
		}
	}
}

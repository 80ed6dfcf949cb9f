package standin;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in helper: plain placeholder images for the stand-in site server, made in code. A PNG is a
 * solid colour with a dark border; a GIF is a real animated GIF whose frames alternate two colours.
 */
public final class Images {
	private Images() {
	}

	/** A colour picked from a name, so different image links look different. */
	public static int colourFor(String name) {
		int[] colours = { 0x3F7FBF, 0xBF3F3F, 0x3FBF5F, 0xBF9F3F, 0x8F3FBF, 0x3FAFAF, 0xBF5F9F, 0x7F7F7F };
		return colours[(name.hashCode() & 0x7fffffff) % colours.length];
	}

	/** A width x height RGB PNG of one colour with a two-pixel dark border. */
	public static byte[] png(int width, int height, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < width; x++) {
				boolean border = x < 2 || y < 2 || x >= width - 2 || y >= height - 2;
				int c = border ? 0x202020 : rgb;
				raw.write(c >> 16);
				raw.write((c >> 8) & 0xff);
				raw.write(c & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, width);
		int32(ihdr, height);
		ihdr.write(8); // bit depth
		ihdr.write(2); // colour type RGB
		ihdr.write(0);
		ihdr.write(0);
		ihdr.write(0);
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void int32(ByteArrayOutputStream o, int v) {
		o.write(v >>> 24);
		o.write((v >>> 16) & 0xff);
		o.write((v >>> 8) & 0xff);
		o.write(v & 0xff);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes();
		int32(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	/**
	 * An animated GIF (looping) of the given number of frames, each delayCs hundredths of a second.
	 * Frame n fills the inside with colour a or b in turn and draws a bar whose position moves.
	 */
	public static byte[] gif(int width, int height, int frames, int delayCs, int a, int b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, "GIF89a");
		short16(out, width);
		short16(out, height);
		out.write(0xF1); // global colour table, 2 bits of colour resolution, 4 entries
		out.write(0);
		out.write(0);
		int[] palette = { 0x202020, a, b, 0xFFFFFF };
		for (int c : palette) {
			out.write(c >> 16);
			out.write((c >> 8) & 0xff);
			out.write(c & 0xff);
		}
		// loop forever
		out.write(0x21);
		out.write(0xFF);
		out.write(11);
		write(out, "NETSCAPE2.0");
		out.write(3);
		out.write(1);
		short16(out, 0);
		out.write(0);
		for (int f = 0; f < frames; f++) {
			// graphic control extension with the frame's delay
			out.write(0x21);
			out.write(0xF9);
			out.write(4);
			out.write(0);
			short16(out, delayCs);
			out.write(0);
			out.write(0);
			// image descriptor: the whole canvas, no local colour table
			out.write(0x2C);
			short16(out, 0);
			short16(out, 0);
			short16(out, width);
			short16(out, height);
			out.write(0);
			byte[] pixels = new byte[width * height];
			int barX = frames > 1 ? (width - 4) * f / (frames - 1) : 0;
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					int idx;
					if (x < 2 || y < 2 || x >= width - 2 || y >= height - 2) idx = 0;
					else if (x >= barX && x < barX + 4) idx = 3;
					else idx = (f % 2 == 0) ? 1 : 2;
					pixels[y * width + x] = (byte) idx;
				}
			lzw(out, pixels);
		}
		out.write(0x3B);
		return out.toByteArray();
	}

	/**
	 * LZW with minimum code size 2 that sends a clear code after every two pixels, so the code
	 * width stays at 3 bits and no dictionary entries are needed.
	 */
	private static void lzw(ByteArrayOutputStream out, byte[] pixels) {
		final int clear = 4, end = 5;
		out.write(2);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int bits = 0, nbits = 0;
		int[] codes = new int[pixels.length + pixels.length / 2 + 3];
		int n = 0;
		codes[n++] = clear;
		for (int p = 0; p < pixels.length; p++) {
			codes[n++] = pixels[p];
			if (p % 2 == 1) codes[n++] = clear;
		}
		codes[n++] = end;
		for (int k = 0; k < n; k++) {
			bits |= codes[k] << nbits;
			nbits += 3;
			while (nbits >= 8) {
				data.write(bits & 0xff);
				bits >>>= 8;
				nbits -= 8;
			}
		}
		if (nbits > 0) data.write(bits & 0xff);
		byte[] d = data.toByteArray();
		for (int off = 0; off < d.length; off += 255) {
			int len = Math.min(255, d.length - off);
			out.write(len);
			out.write(d, off, len);
		}
		out.write(0);
	}

	private static void short16(ByteArrayOutputStream o, int v) {
		o.write(v & 0xff);
		o.write((v >> 8) & 0xff);
	}

	private static void write(ByteArrayOutputStream o, String s) {
		byte[] b = s.getBytes();
		o.write(b, 0, b.length);
	}
}

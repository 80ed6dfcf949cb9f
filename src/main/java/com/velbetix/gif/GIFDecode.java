package com.velbetix.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a/89a) into whole-picture frames: the LZW image data of each image block is
 * unpacked, interlaced rows are put in place, transparency and the disposal of the previous
 * frame are applied to the logical screen, and each frame keeps its delay. After read,
 * nextFrame walks the frames in a loop, starting with the first.
 */
public class GIFDecode {

	/** One decoded frame: the full logical screen and how long it stays, in milliseconds. */
	public static class GifFrame {
		public Bitmap image;
		public int delay;

		public GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	private static final int MAX_STACK_SIZE = 4096;
	/** Browsers show frames with a delay under 20 ms (mostly 0, "as fast as possible") for 100 ms. */
	private static final int MIN_DELAY = 20;
	private static final int DEFAULT_DELAY = 100;

	private InputStream in;
	private int status;

	private int width;
	private int height;
	private int[] gct;
	private int bgIndex;

	// the image block being read
	private int ix, iy, iw, ih;
	private boolean interlace;
	private int[] act;
	private byte[] pixels;

	// the graphic control extension that applies to the next image block
	private int dispose = 0;
	private boolean transparency = false;
	private int transIndex;
	private int delay = 0;

	// the previous frame, whose disposal runs before the next frame is drawn
	private int lastDispose = 0;
	private int lx, ly, lw, lh;
	private int[] screen;
	private int[] savedScreen;

	private byte[] block = new byte[256];
	private int blockSize = 0;

	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;

	private ArrayList<GifFrame> frames = new ArrayList<GifFrame>();
	private int frameIndex = -1;

	/**
	 * Reads the whole GIF from the stream, which the caller closes. Frames read before an error
	 * are kept.
	 */
	public int read(InputStream is) {
		frames = new ArrayList<GifFrame>();
		frameIndex = -1;
		status = STATUS_OK;
		if (is == null) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		in = new BufferedInputStream(is);
		readHeader();
		if (!err()) {
			readContents();
			if (frames.size() == 0) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return status;
	}

	/** The picture of frame n, or null when there is no such frame. */
	public Bitmap getFrame(int n) {
		if (n < 0 || n >= frames.size()) {
			return null;
		}
		return frames.get(n).image;
	}

	/** Moves on to the next frame (the first after read, and after the last) and returns it. */
	public GifFrame nextFrame() {
		if (frames.size() == 0) {
			return null;
		}
		frameIndex = (frameIndex + 1) % frames.size();
		return frames.get(frameIndex);
	}

	/** Moves on to the next frame and returns its picture. */
	public Bitmap next() {
		GifFrame frame = nextFrame();
		return frame == null ? null : frame.image;
	}

	private boolean err() {
		return status != STATUS_OK;
	}

	private int read() {
		int curByte = 0;
		try {
			curByte = in.read();
			if (curByte < 0) {
				status = STATUS_FORMAT_ERROR;
				curByte = 0;
			}
		} catch (IOException e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/** Little-endian 16 bits. */
	private int readShort() {
		return read() | (read() << 8);
	}

	/** Reads one data sub-block into block; returns its size, 0 for the terminator. */
	private int readBlock() {
		blockSize = read();
		int n = 0;
		if (blockSize > 0) {
			try {
				while (n < blockSize) {
					int count = in.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (IOException e) {
			}
			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/** Skips data sub-blocks up to and including the terminator. */
	private void skip() {
		do {
			readBlock();
		} while (blockSize > 0 && !err());
	}

	private int[] readColorTable(int ncolors) {
		int[] tab = new int[ncolors];
		for (int i = 0; i < ncolors; i++) {
			int r = read();
			int g = read();
			int b = read();
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return err() ? null : tab;
	}

	private void readHeader() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// logical screen descriptor
		width = readShort();
		height = readShort();
		int packed = read();
		boolean gctFlag = (packed & 0x80) != 0;
		int gctSize = 2 << (packed & 7);
		bgIndex = read();
		read(); // pixel aspect ratio
		if (gctFlag && !err()) {
			gct = readColorTable(gctSize);
		}
		screen = new int[width * height];
	}

	private void readContents() {
		boolean done = false;
		while (!(done || err())) {
			int code = read();
			switch (code) {
			case 0x2C: // image descriptor
				readImage();
				break;
			case 0x21: // extension
				code = read();
				if (code == 0xF9) {
					readGraphicControlExt();
				} else {
					skip(); // application, comment and plain text extensions
				}
				break;
			case 0x3B: // trailer
				done = true;
				break;
			case 0x00: // stray padding
				break;
			default:
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	private void readGraphicControlExt() {
		read(); // block size
		int packed = read();
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		delay = readShort() * 10; // hundredths of a second
		transIndex = read();
		read(); // block terminator
	}

	private void readImage() {
		ix = readShort();
		iy = readShort();
		iw = readShort();
		ih = readShort();
		int packed = read();
		boolean lctFlag = (packed & 0x80) != 0;
		interlace = (packed & 0x40) != 0;
		int lctSize = 2 << (packed & 7);
		act = lctFlag ? readColorTable(lctSize) : gct;
		if (act == null) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if (transparency && transIndex < act.length) {
			act = act.clone();
			act[transIndex] = 0;
		}

		decodeImageData();
		skip();
		if (err()) {
			return;
		}

		setPixels();
		Bitmap image = Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
		frames.add(new GifFrame(image, delay < MIN_DELAY ? DEFAULT_DELAY : delay));

		// this frame's disposal runs before the next one; the control extension ends here
		lastDispose = dispose;
		lx = ix;
		ly = iy;
		lw = iw;
		lh = ih;
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/** Disposes of the previous frame, then draws this image block onto the screen. */
	private void setPixels() {
		if (lastDispose == 2) {
			// restore to background: the previous frame's area becomes transparent
			for (int y = ly; y < ly + lh && y < height; y++) {
				for (int x = lx; x < lx + lw && x < width; x++) {
					screen[y * width + x] = 0;
				}
			}
		} else if (lastDispose == 3 && savedScreen != null) {
			// restore to previous: the screen as it was before the previous frame
			System.arraycopy(savedScreen, 0, screen, 0, screen.length);
		}
		if (dispose == 3) {
			savedScreen = screen.clone();
		}

		// interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th
		// from 2, every 2nd from 1
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				while (iline >= ih && pass < 4) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line >= height) {
				continue;
			}
			int k = line * width;
			int dx = k + ix;
			int dlim = dx + iw;
			if (k + width < dlim) {
				dlim = k + width;
			}
			int sx = i * iw;
			while (dx < dlim) {
				int index = pixels[sx++] & 0xff;
				int c = index < act.length ? act[index] : 0;
				if (c != 0) {
					screen[dx] = c;
				}
				dx++;
			}
		}
	}

	/** Unpacks the LZW-coded colour indices of the current image block into pixels. */
	private void decodeImageData() {
		int npix = iw * ih;
		if (pixels == null || pixels.length < npix) {
			pixels = new byte[npix];
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
			suffix = new byte[MAX_STACK_SIZE];
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}

		int dataSize = read();
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		for (int i = 0; i < npix;) {
			if (top == 0) {
				if (bits < codeSize) {
					// fetch the next byte, and the next sub-block when this one is used up
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				if (code > available || code == endOfInformation) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				if (code == available) {
					// the code being defined: the previous string plus its own first index
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;

				// a full table takes no new codes until the next clear code
				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			// pop the string, which was pushed last index first
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}

		for (int i = pi; i < npix; i++) {
			pixels[i] = 0;
		}
	}
}

/*
 * Checks GIFDecode against real GIFs produced in memory by javax.imageio. gif() writes a frame
 * sequence with a fixed four-colour palette, setting each frame's delay, disposal, transparency,
 * position and interlacing through the native metadata tree. pattern() fills frames with index
 * patterns, and assertPixels compares decoded Bitmaps with the opaque palette colours. One test
 * covers full frames and frame cycling, the other the compositing of partial frames.
 */
package com.velbetix.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;

/** GIF ads animate from their real, LZW-coded frames (GIFs written by javax.imageio). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GIFDecodeTest {
	/**
	 * Palette index to RGB; four entries fit the 2-bit pixels written below, so frame data uses
	 * indices 0 to 3.
	 */
	private static final int[] PALETTE = {0xFF0000, 0x0000FF, 0x00FF00, 0xFFFFFF};

	/** frames: {pixel rows of palette indices, left, top, delay (1/100 s), disposal, transparent index or -1} */
	private static byte[] gif(boolean interlace, Object[]... frames) throws Exception {
		byte[] r = new byte[4], g = new byte[4], b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// The byte casts keep the low 8 bits of each shifted value, splitting every colour
			// into red, green and blue bytes for IndexColorModel.
			r[i] = (byte) (PALETTE[i] >> 16); g[i] = (byte) (PALETTE[i] >> 8); b[i] = (byte) PALETTE[i];
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (Object[] f : frames) {
			int[][] rows = (int[][]) f[0];
			BufferedImage image = new BufferedImage(rows[0].length, rows.length, BufferedImage.TYPE_BYTE_INDEXED,
					new IndexColorModel(2, 4, r, g, b));
			for (int y = 0; y < rows.length; y++)
				for (int x = 0; x < rows[0].length; x++)
					image.getRaster().setSample(x, y, 0, rows[y][x]);
			ImageWriteParam param = writer.getDefaultWriteParam();
			// Edits the default metadata as a tree, and setFromTree writes the changed
			// GraphicControlExtension and ImageDescriptor nodes back before the frame is written.
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
			gce.setAttribute("delayTime", f[3].toString());
			gce.setAttribute("disposalMethod", (String) f[4]);
			// A transparent index of -1 turns the flag off, and Math.max then writes 0 for the
			// unused index.
			gce.setAttribute("transparentColorFlag", (Integer) f[5] >= 0 ? "TRUE" : "FALSE");
			gce.setAttribute("transparentColorIndex", String.valueOf(Math.max(0, (Integer) f[5])));
			IIOMetadataNode desc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
			desc.setAttribute("imageLeftPosition", f[1].toString());
			desc.setAttribute("imageTopPosition", f[2].toString());
			// The interlace choice applies to every frame of the sequence.
			desc.setAttribute("interlaceFlag", interlace ? "TRUE" : "FALSE");
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(image, null, meta), param);
		}
		writer.endWriteSequence();
		out.close();
		return bytes.toByteArray();
	}

	private static int[][] pattern(int w, int h, int seed) {
		int[][] rows = new int[h][w];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				rows[y][x] = ((x / 3) * (seed + 1) + (y / 2) + seed) % 4;
		return rows;
	}

	private static void assertPixels(int[][] expected, Bitmap frame) {
		for (int y = 0; y < expected.length; y++)
			for (int x = 0; x < expected[0].length; x++)
				assertEquals("pixel " + x + "," + y, 0xFF000000 | PALETTE[expected[y][x]], frame.getPixel(x, y));
	}

	@Test
	public void decodesEveryFrameAndLoopsThroughThemWithTheirDelays() throws Exception {
		// Interlaced and non-interlaced encodings must decode to the same pixels.
		for (boolean interlace : new boolean[] {false, true}) {
			int[][] a = pattern(37, 23, 0), b = pattern(37, 23, 1);
			GIFDecode decode = new GIFDecode();
			assertEquals(GIFDecode.STATUS_OK, decode.read(new ByteArrayInputStream(gif(interlace,
					new Object[] {a, 0, 0, 50, "none", -1}, new Object[] {b, 0, 0, 0, "none", -1}))));

			assertPixels(a, decode.getFrame(0));
			assertPixels(b, decode.getFrame(1));
			// frames loop from the first; a 0 delay is shown for 100 ms as browsers do
			GIFDecode.GifFrame first = decode.nextFrame();
			assertEquals(decode.getFrame(0), first.image);
			// Delays are stored in hundredths of a second, so 50 gives 500 ms, while 0 becomes 100
			// ms.
			assertEquals(500, first.delay);
			assertEquals(100, decode.nextFrame().delay);
			// After both frames, the next call returns frame 0 again, so the sequence wraps, and
			// the two frames are distinct bitmaps.
			assertEquals(decode.getFrame(0), decode.next());
			assertNotSame(decode.getFrame(0), decode.getFrame(1));
		}
	}

	@Test
	public void laysPartialFramesOverThePreviousOneByTransparencyAndDisposal() throws Exception {
		// Java zero-fills the new array, so every pixel is index 0, red.
		int[][] red = new int[4][4]; // all index 0
		int[][] spot = {{1, 2}, {2, 1}}; // 2 is transparent
		int[][] dot = {{3}};
		for (String disposal : new String[] {"none", "restoreToBackgroundColor", "restoreToPrevious"}) {
			GIFDecode decode = new GIFDecode();
			decode.read(new ByteArrayInputStream(gif(false, new Object[] {red, 0, 0, 10, "none", -1},
					new Object[] {spot, 1, 1, 10, disposal, 2}, new Object[] {dot, 3, 3, 10, "none", -1})));
			Bitmap second = decode.getFrame(1), third = decode.getFrame(2);
			// the transparent pixel shows the frame underneath
			assertEquals(0xFF0000FF, second.getPixel(1, 1));
			assertEquals(0xFFFF0000, second.getPixel(2, 1));
			assertEquals(0xFFFFFFFF, third.getPixel(3, 3));
			// the second frame's own area is cleared, put back, or kept before the third is drawn
			int expected = "restoreToBackgroundColor".equals(disposal) ? 0 : "restoreToPrevious".equals(disposal) ? 0xFFFF0000 : 0xFF0000FF;
			assertEquals(disposal, expected, third.getPixel(1, 1));
			// Pixels outside the second frame's area stay red under every disposal.
			assertEquals(0xFFFF0000, third.getPixel(0, 0));
		}
	}
}

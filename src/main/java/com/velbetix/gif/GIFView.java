package com.velbetix.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * This view show a gif movie.
 *
 */
public class GIFView extends ImageView implements Runnable {

	private Thread thread = null;
	public volatile int stopThread = 0;

	float x = 0.0F;
	float y = 0.0F;

	private GIFDecode decode = new GIFDecode();
	private Bitmap currentBitmap;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param file
	 *            stream of the gif data
	 */
	public GIFView(Context context, InputStream file) {
		super(context);						
		
		// read() runs before getFrame(0), so the first frame is already set when the animation
		// thread starts.
		decode.read(file);
		currentBitmap = decode.getFrame(0);
		this.setImageBitmap(currentBitmap);
		this.setScaleType(ScaleType.FIT_CENTER);
		
		thread = new Thread(this);
		thread.start();
	}
	
	public void finished() {
		stopThread = 1;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null && currentBitmap != null) 
			canvas.drawBitmap(currentBitmap, 0, 0, new Paint());
	}

	/**
	 * Draw the next frame.
	 * 
	 */
	public void drawImage() {
		currentBitmap = decode.next();
		this.setImageBitmap(currentBitmap);
	}

	/**
	 * Show the picture for dealy-time.
	 * 
	 */
	@Override
	public void run() {
		// Loops until finished() sets stopThread to 1, and ends at once when there is no frame.
		// Each frame stays on screen for its own delay before the next one is taken.
		while (stopThread == 0) {
			try {
				GIFDecode.GifFrame frame = decode.nextFrame();
				if (null == frame) break;
				currentBitmap = frame.image;
				// This runs off the UI thread, so the redraw is requested through postInvalidate.
				postInvalidate();
				Thread.sleep(frame.delay);
			} catch (Exception ex) {
			}
		}
	}

	
}

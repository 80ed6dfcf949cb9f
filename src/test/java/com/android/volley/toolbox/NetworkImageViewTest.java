/*
 * Tests NetworkImageView with Volley's ImageLoader backed by a HashMap cache. It loads an image
 * from StandInServer into a 320x50 view and then loads a URL that fails, which shows the error
 * drawable. waitFor advances the main looper's clock between sleeps so that delayed deliveries
 * run.
 */
package com.android.volley.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.RequestQueue;
import com.melleno.channeltw.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkImageViewTest {

	@BeforeClass
	public static void server() {
		standin.StandInServer.start();
	}

	/**
	 * Each round advances the looper clock by 100 ms and then sleeps 50 ms, up to 200 rounds. The
	 * final assert fails if the condition never holds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			// ImageLoader hands responses on after a short delay
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Returns null while the drawable is missing or is not a BitmapDrawable, such as the error
	 * resource.
	 */
	static Bitmap shown(NetworkImageView image) {
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	@Test
	public void loadsTheUrlsBitmapOrShowsTheErrorImage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RequestQueue queue = Volley.newRequestQueue(activity);
		// The cache is a plain map, so its size shows how many bitmaps the loader stored.
		final HashMap<String, Bitmap> memory = new HashMap<String, Bitmap>();
		ImageLoader loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			public Bitmap getBitmap(String url) { return memory.get(url); }
			public void putBitmap(String url, Bitmap bitmap) { memory.put(url, bitmap); }
		});
		NetworkImageView image = new NetworkImageView(activity, null);
		// Sets the error resource by assigning the field directly.
		image.errorImageId = R.drawable.noimg;
		// The bitmap is expected to be scaled to this 320x50 view size.
		activity.setContentView(image, new LayoutParams(320, 50));

		image.setImageUrl("http://www.ads.example/img/m159-default.png", loader);
		waitFor(() -> shown(image) != null);
		Bitmap bitmap = shown(image);
		assertEquals(320, bitmap.getWidth());
		assertEquals(50, bitmap.getHeight());
		// One URL loaded, so exactly one cache entry.
		assertEquals(1, memory.size());

		// a failed request shows the error image
		image.setImageUrl("http://www.ads.example/service/none.txt", loader);
		// Done when the drawable was created from the noimg resource.
		waitFor(() -> shown(image) != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.noimg);
		// Stops the queue's dispatcher threads before the test ends.
		queue.stop();
	}
}

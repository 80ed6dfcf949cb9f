package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader.ImageContainer;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {
	/** defaultImageId - 기본 이미지 리소스 ID */
	int defaultImageId;
	/** errorImageId - 오류 시 표시할 이미지 리소스 ID */
	int errorImageId;

	/** The URL of the network image to load */
	private String imageUrl;

	/**
	 * Inflation-only constructor; delegates with a default style of 0.
	 */
	public NetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/*
	 * ㅁ 이미지 로더 클래스
	 */
	private ImageLoader imageLoader;

	/**
	 * Sets the URL and the loader that fetches it; the next layout pass loads the image.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		this.imageUrl = url;
		this.imageLoader = imageLoader;
		requestLayout();
	}

	/*
	 * ㅁ drawableStateChange
	 * - 드로어블 상태가 바뀌면 뷰를 다시 그리도록 한다.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
	
	/*
	 * 현재 진행 중인 이미지 요청
	 */
	private ImageContainer imageContainer;
	
	/*
	 * ㅁ onDetachedFromWindow
	 * - 뷰가 윈도우에서 분리될 때 진행 중인 요청을 취소하고 이미지를 비운다.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (imageContainer != null) {
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			imageContainer.cancelRequest();
			setImageBitmap(null);
			// Dropping the container lets the first layout after reattaching start a fresh
			// request.
			imageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	/*
	 * ㅁ onLayout
	 * - 레이아웃이 변경되었을 때 따로 수행할 작업을 여기서 한다.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 가로, 높이가 모두 0이고, 가로와 높이가 모두 wrap_content가 아니면 처리하지 않는다.
		int width = getWidth();
		int height = getHeight();
		boolean isFullyWrapContent = getLayoutParams().height == LayoutParams.WRAP_CONTENT
		        && getLayoutParams().width == LayoutParams.WRAP_CONTENT;
        // A 0x0 view skips loading unless both sides are wrap_content, since such a view can stay
        // 0x0 until it has an image.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            // ㅁ 크기를 알 수 없으면 처리할 필요가 없다.
            return;
        }
        
		if (TextUtils.isEmpty(imageUrl)) { // ㅁ cancel, remove image
			if (imageContainer != null) {
				// ㅁ 진행 중인 요청을 취소하고 NULL로 변경
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			// A null or empty URL always clears the view, even with no request pending.
			setImageBitmap(null);
			
		} else { // ㅁ imageUrl이 있으면, 이미지를 새로 가져온다.
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			if (imageContainer != null
					&& imageContainer.getRequestUrl() != null) {
				// The same URL is already bound, so returning keeps the pending or loaded image
				// instead of restarting the request on every layout pass.
				if (imageContainer.getRequestUrl().equals(imageUrl)) {
					// If the request is from the same URL, return.
					return;
				} else {
					// If there is a pre-existing request, cancel it if it's
					// fetching a different URL.
					imageContainer.cancelRequest();
					// Clear first so the old URL's image is not shown while the new one loads.
					setImageBitmap(null);
				}
			}
			
			// Needs imageLoader to be non-null here. The container is kept so later layouts and
			// detach can cancel it.
			imageContainer = imageLoader.get(imageUrl, new NetworkImageListener(this));
		}
	}
}

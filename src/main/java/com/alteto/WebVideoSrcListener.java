package com.alteto;

/**
 * Hears VideoSrc for the video above the web page; it works as the xml_video one.
 */
final class WebVideoSrcListener extends XmlVideoSrcListener {
	WebVideoSrcListener(final ADActivity activity) {
		super(activity);
	}
}

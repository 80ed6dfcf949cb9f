package com.ixvinix.pt.adp.view;

/**
 * Stand-in for the TWM (ixvinix) ad SDK's banner sizes.
 */
public enum TWMAdSize {
	BANNER, IAB_BANNER, IAB_MRECT, IAB_LEADERBOARD
}

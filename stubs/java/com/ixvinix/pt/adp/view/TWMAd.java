package com.ixvinix.pt.adp.view;

/**
 * Stand-in for the TWM (ixvinix) ad SDK's ad type that its listener callbacks name.
 */
public interface TWMAd {
}

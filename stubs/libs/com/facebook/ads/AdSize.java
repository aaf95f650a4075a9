/*
 * Stand-in for Facebook's Audience Network SDK: a banner's size.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}

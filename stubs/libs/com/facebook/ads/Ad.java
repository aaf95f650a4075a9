/*
 * Stand-in for Facebook's Audience Network SDK: the ad that a listener is told about.
 */
package com.facebook.ads;

public interface Ad {
}

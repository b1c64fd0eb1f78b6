package com.mivetro.constants;

/**
 * Kind of ad. Events send the ordinal to the server, so the order matters.
 */
public enum AdType {
    Video,
    Interstitial
}

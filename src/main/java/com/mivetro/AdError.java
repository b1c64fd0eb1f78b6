package com.mivetro;

/**
 * Reasons an ad fails to load. The server's "error" number is the ordinal, so the order matters.
 */
public enum AdError {
    ErrorNoFreeDiskSpace,
    ErrorNoFill
}

package com.mivetro.utilities.resources;

/**
 * Reason a file could not be downloaded.
 */
public enum LoadError {
    /**
     * The server could not be reached or the transfer broke off.
     */
    ErrorConnection,
    /**
     * The device has not enough free space.
     */
    ErrorNoFreeSpace
}

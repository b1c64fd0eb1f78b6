package com.mivetro.utilities.resources;

import java.util.Hashtable;

/**
 * Counts the users of each cached file. CacheManager does not delete a reserved file.
 */
public class ReserveManager {
    private static ReserveManager instance;

    /**
     * File name to count of reservations.
     */
    private Hashtable<String, Integer> reserved = new Hashtable<>();

    public static synchronized ReserveManager getInstance() {
        if (instance == null) {
            instance = new ReserveManager();
        }
        return instance;
    }

    /**
     * Add one reservation of the file.
     * @param fileName name of file.
     */
    public synchronized void reserve(String fileName) {
        Integer count = reserved.get(fileName);
        reserved.put(fileName, count == null ? 1 : count + 1);
    }

    /**
     * Drop one reservation of the file.
     * @param fileName name of file.
     */
    public synchronized void unReserve(String fileName) {
        Integer count = reserved.get(fileName);
        if (count == null) {
            return;
        }
        if (count > 1) {
            reserved.put(fileName, count - 1);
        }
        else {
            reserved.remove(fileName);
        }
    }

    /**
     * Check the file has a reservation.
     * @param fileName name of file.
     * @return true - if reserved.
     */
    synchronized boolean isReserved(String fileName) {
        return reserved.containsKey(fileName);
    }
}

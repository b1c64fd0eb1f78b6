package com.dralatec.traceback.i;

/**
 * Stand-in for the block cipher behind AttributionHandler's hidden strings. It deciphers nothing:
 * it leaves the block as it is, so those strings stay hidden.
 */
final class IntBlockCipher {
    private IntBlockCipher() {
    }

    static void decipherBlock(char[] block, int[] keyTable) {
    }
}

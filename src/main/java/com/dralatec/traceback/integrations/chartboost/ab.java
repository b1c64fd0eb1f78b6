package com.dralatec.traceback.integrations.chartboost;

public final class ab {
    // TEA-style decryption of a two-char block in place: 16 rounds with a 16-bit delta.
    public static void ˊ(char v[], char k0, char k1, char k2, char k3) {
        int n = 0x10;
        char sum;
        char y, z, a, b;
        y = v[0];
        z = v[1];
        a = k0;
        b = k1;
        char k = k2, l = k3;
        char delta = 0x9e37;
        // Sum starts at delta times the round count, cut to 16 bits, and drops by delta after each
        // round.
        sum = (char) (delta * n);

        while (n-- > 0) {
            // Plus binds tighter than XOR, so this is (y+sum) ^ ((y<<4)+k) ^ ((y>>>5)+l). Z must
            // be updated before y.
            z -= y + sum ^ (y << 4) + k ^ (y >>> 5) + l;
            y -= z + sum ^ (z << 4) + a ^ (z >>> 5) + b;
            sum -= delta;
        }
        v[0] = y;
        v[1] = z;
    }
}

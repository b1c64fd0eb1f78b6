package com.dralatec.traceback.integrations.chartboost;

public final class p {

    // Mixes one char of each state array in place, selected by the round number.
    public static void ˎ(char[] v, char[] k, int n) {
        char newChar = (char)((v[n%4] * 0x7FCE + k[(n+2)%4]) % 0xFFFF);
        k[(n+3)%4] = (char) ((v[(n+3)%4] * 0x7FCE + k[(n+2)%4]) / 0xFFFF);
        v[(n+3)%4] = newChar;
    }
}

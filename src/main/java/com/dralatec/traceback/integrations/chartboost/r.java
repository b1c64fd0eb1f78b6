package com.dralatec.traceback.integrations.chartboost;

public final class r{
    public static int ˏ(int value, int divisor) {
        return value / divisor;
    }

    public static int ˊ(int value, int divisor) {
        return value % divisor;
    }

    public static int ˏ(int factor, int offset, int multiplier) {
        return factor * multiplier + offset;
    }

    public static int ॱ(int i, int length) {
        return (i + length - 1) % length;
    }
}

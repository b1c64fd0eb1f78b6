package com.galrafen.zooisland.IronSource;

public final class R {
}

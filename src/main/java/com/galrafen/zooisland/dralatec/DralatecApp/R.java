package com.galrafen.zooisland.dralatec.DralatecApp;

public final class R {
}

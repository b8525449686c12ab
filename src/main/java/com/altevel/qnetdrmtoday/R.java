package com.altevel.qnetdrmtoday;

public final class R {

    private R() {
    }
}

package io.dravoza.dna.core.stream

import gh.v_2

// The port is only part of the id when it is not one of the default HTTP/HTTPS ports.
fun generateDefaultContentId(manifestUrl: v_2, contentId: String?): String =
    contentId ?: when (manifestUrl.m()) {
        // A non-null contentId is returned unchanged; manifestUrl is only read when contentId is
        // null.
        80, 443 -> manifestUrl.h() + (manifestUrl.d())
        else -> manifestUrl.h() + ":" + manifestUrl.m() + manifestUrl.d()
    }

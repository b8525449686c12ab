/*
 * Identifies a segment fetch by its id, its url and its request headers.
 */
package io.dravoza.dna.core.binary

import gh.v_2

data class SegmentRequest(val id: String, val url: v_2, val headers: Map<String, String>) {
    override fun toString(): String {
        return "SegmentRequest(id='$id', url=$url, headers=$headers)"
    }
}

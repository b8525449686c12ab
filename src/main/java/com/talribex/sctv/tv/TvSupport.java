/*
 * Declares an empty final class with no members or behaviour.
 */
package com.talribex.sctv.tv;

public final class TvSupport {
}

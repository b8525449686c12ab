/*
 * Holds no members.
 */
package com.talribex.sctv.tv.popup;

public final class PopupConstants {
}

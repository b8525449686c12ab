/*
 * Declares an empty public final class with no members.
 */
package com.talribex.sctv.tv.popup;

public final class PopupConstants2 {}

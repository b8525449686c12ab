/*
 * Declares static native methods whose bodies live in a native library, so the Java side keeps no
 * state of its own. One method returns a long, most others take a long named handle or sessionData
 * back, and several pass byte arrays and strings across the boundary.
 */
package com.google.android.exoplayer2.source.shls;

/**
 * JNI entry points; the method names must match the native library.
 */
public class NativeHelper {

	public native static long ULrgixjazlNDZaJ();
	public native static void GEkWMMdfSJTkTHV(long handle);
	public native static int WdOZexTAZmoXfcA(long handle, String value, byte[] keyRequestData);
	public native static void HvlEhFjoZDJZlmR(String uid);
	public native static void IYzqONGpcpGRJek(long sessionData);
	public native static void klxniiyShApHEJC(long handle);
	public native static byte[] tGTFSOhhwgogkow(long handle);
	public native static void MZCHtmjBydsoPin(long handle, byte[] sessionData);
	public native static String OhlTtqcKxqStGpF(String uri);
	public native static byte[] iaELfjFetyKEykh(long sessionData, byte[] iv, int from, int size);
	public native static String hdcpLevelSupported();
}

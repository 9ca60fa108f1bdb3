/*
 * Java entry points into native code. Each of the two loaders loads a different native library by
 * base name. One of them must run before any native method is called, or the call fails with
 * UnsatisfiedLinkError.
 */
package com.symerex.hw;

public class WWHandWrite {
	static String libname = "dwEngineHw";
	static String libnamefanti = "dwEngineHwfanti";
	public static void loadlibfanti(){
		System.loadLibrary(libnamefanti);
	}
	public static void loadlibjianti(){
		System.loadLibrary(libname);
	}
	public static native int hwInit(byte[] datpath, int reserve);
	public static native int hwRecognize(short[] hwdata, char[] candi, int datanum, int onecandi);
	public static native int hwRecognizeMulti(short[] hwdata, char[] candi);
}

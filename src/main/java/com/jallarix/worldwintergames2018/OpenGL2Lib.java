/*
 * Declares the JNI entry points into the native library that holds the game's scene, drawing,
 * input and simulation. OpenGL2View calls them from its renderer, from its touch handler and from
 * a 50 ms timer.
 */
package com.jallarix.worldwintergames2018;

import java.nio.ByteBuffer;

public class OpenGL2Lib {
	
    static {
    	// Runs once, when the class is first used, so the library is loaded before any native
    	// method is called.
    	System.loadLibrary("libworldwintergames2018");
	}	
	/*
	* Creates the OpenGL scene
	*/
	public static native void nativeCreate();
		
	/*
	* Draws a frame of OpenGL
	*/
	public static native void nativeRender();
	
	/*
	* Kills the OpenGL scene
	*/
	public static native void nativeDelete();
	
	/*
	* Set the viewport of the framebuffer area
	*/
	public static native void nativeSetViewPort();
	
	/*
	* Touch down
	*/
	public static native void nativeTouchBegin(float x0, float y0, float x1, float y1, int num);

	/*
	* Touch up
	*/	
	public static native void nativeTouchEnded(float x0, float y0, float x1, float y1, int num);

	/*
	* Touch move
	*/
	public static native void nativeTouchMoved(float x0, float y0, float x1, float y1, int num);

	/*
	* Accelerometer
	*/
	public static native void nativeAccelerometer(float ax, float ay, float az);	

	/*
	* Clears/resets data 
	*/
	public static native void nativeClearData();
    
	/**
	 * Hands the native side the ConnectBuffer byte buffer that Java and native code both read and
	 * write. resetGL calls this before asking for texture names.
	 */
	public static native void nativeInitialize(ByteBuffer byteBufferValues);
	
	public static native void nativeRunTask(double timeinseconds);
	
	/* for getting list of tex ids and values from native */
	public static native void nativeSetTexture(int id, int tex);		
	/**
	 * Returns a list that runs in step with nativeGetTexIds: entry i of each belongs to the same
	 * texture.
	 */
	public static native String[] nativeGetValues();
	public static native int[] nativeGetTexIds();	


}

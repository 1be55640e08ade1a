/*
 * Opens the named asset, decodes it into a Bitmap, uploads it as a new 2D texture with linear
 * filtering, and returns the new GL name. The GLES calls need a current GL context, so this
 * belongs on the renderer's thread.
 */
package com.jallarix.worldwintergames2018;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the engine's textures from the app's assets into OpenGL.
 */
public class GLTexture {

	private final Context context;

	public GLTexture(Context context) {
		this.context = context;
	}

	/**
	 * Uploads the named asset image and returns its GL texture name, 0 when it can't be read.
	 */
	public int loadOneTexture(String name, int id) {
		Bitmap bitmap;
		try (InputStream is = context.getAssets().open(name)) {
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}

		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels are in GL once texImage2D returns, so the Bitmap is freed at once; 0 is
		// returned only when the asset can't be opened.
		bitmap.recycle();
		return tex[0];
	}
}

/*
 * Provides an OpenGL ES 2 surface that drives the native game. On every surface size change, the
 * renderer rebuilds the native scene and textures and sets the static loaded flag. Each frame
 * after that turns ConnectBuffer flags into sounds or a return to the menu, then draws. A 50 ms
 * timer thread passes the accelerometer values from setXYZ and the wall-clock time to native code,
 * but only while loaded is 1. loaded is shared by the timer thread, the GL thread and onPause.
 * Touch input reaches native code only for single-finger gestures.
 */
package com.jallarix.worldwintergames2018;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGL2View extends GLSurfaceView
{
	/**
	 * Set to 1 by onSurfaceChanged after resetGL and to 0 by onPause or a back-to-menu request;
	 * both the timer and onDrawFrame do nothing while it is 0.
	 */
	static int loaded = 0;
	static float surfaceWidth = 0;
	static float surfaceHeight = 0;
	/**
	 * Kept static because the static nested Renderer reads them; each new view overwrites them.
	 */
	static Activity glActivity;
	static Context viewContext;
	static float accelx;
	static float accely;
	static float accelz;
	/**
	 * Pointer id of the finger being tracked, set to -1 in the constructor until the first
	 * single-finger down.
	 */
	int touchID0 = 0;
    float touchX0 = 0.0f;
    float touchY0 = 0.0f;
	Timer timer;

	public OpenGL2View(Activity activity,Context context, int width, int height)
	{
		super(context);

		loaded = 0;
		glActivity = activity;
		viewContext = context;
		setEGLContextClientVersion(2);
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(new Renderer());
        touchID0 = -1;
        setRenderMode(RENDERMODE_CONTINUOUSLY);
		
		timer = new Timer();
		// Ticks every 50 ms from now on a timer thread, with time passed in seconds; 1500 ms
		// becomes 1.5.
		timer.scheduleAtFixedRate(new TimerTask() {
		    @Override
		    public void run() {
		    	if (loaded == 1) {
		    		OpenGL2Lib.nativeAccelerometer(accelx,accely,accelz);
		        
		    		double timenow = System.currentTimeMillis()/1000.0;
		    		OpenGL2Lib.nativeRunTask(timenow);
		    	}
		    }
		}, new Date(), 50);
		
	}

    @Override
    public void onPause() {
        super.onPause();
        // Halts the timer work and drawing until the next onSurfaceChanged sets loaded back to 1.
        loaded = 0;
        SoundWork.StopAllSounds();
    }
    
    @Override
    public void onResume() {
        super.onResume();        
    }
       
    
	private static class Renderer implements GLSurfaceView.Renderer {
		private GLTexture gltextures;		
		
		/**
		 * Writes the surface size, a scale of 1 and the initial task, game and sound flags into
		 * ConnectBuffer before nativeInitialize reads the buffer; game_tap starts at 1 and the
		 * rest at 0. It then loads every texture the native side names and reports each GL id
		 * back.
		 */
		private void resetGL() {
			
			ConnectBuffer.setValue(GameData.device_width, (int)surfaceWidth);
			ConnectBuffer.setValue(GameData.device_height, (int)surfaceHeight);
			ConnectBuffer.setValue(GameData.device_scale, 1);
			
			ConnectBuffer.setValue(GameData.task_back_to_menu, 0);
			ConnectBuffer.setValue(GameData.task_buy, 0);
			ConnectBuffer.setValue(GameData.task_save, 0);

			ConnectBuffer.setValue(GameData.game_dq, 0);
			ConnectBuffer.setValue(GameData.game_tap, 1);
			ConnectBuffer.setValue(GameData.game_replay, 0);
			ConnectBuffer.setValue(GameData.game_overlay, 0);
			
			ConnectBuffer.setValue(GameData.task_sound_crash, 0);
			ConnectBuffer.setValue(GameData.task_sound_skiing, 0);
			ConnectBuffer.setValue(GameData.task_sound_dq, 0);
			ConnectBuffer.setValue(GameData.task_sound_skating, 0);
			ConnectBuffer.setValue(GameData.task_sound_start, 0);

			ConnectBuffer.setValue(GameData.game_mseconds, 0);
			ConnectBuffer.setValue(GameData.game_jump_distance, 0);
			
            OpenGL2Lib.nativeInitialize(ConnectBuffer.getConnectByteBuffer());

            gltextures = new GLTexture(viewContext);
            
            String[] filenames = OpenGL2Lib.nativeGetValues();
            int[] texIds = OpenGL2Lib.nativeGetTexIds();
            int i;

            for (i=0;i<filenames.length;i++) {
            	String name = filenames[i];
            	int texId = texIds[i];
            	int glTexture = gltextures.loadOneTexture(name, texId);
            	OpenGL2Lib.nativeSetTexture(texId, glTexture);
            }
		}
        
		@Override
		public void onDrawFrame(GL10 gl) {
			if (loaded == 1) {
	    		
				// The back-to-menu request clears loaded and the flag, sets showScores for
				// HomeActivity.onResume, and finishes the game activity without drawing this
				// frame.
				if (ConnectBuffer.getValue(GameData.task_back_to_menu)==1) {
					loaded = 0;
		    		ConnectBuffer.setValue(GameData.task_back_to_menu, 0);				    
			    	SlopesActivity.showScores = 1;		    	
				    glActivity.finish();
	            } else {	

	                // Skating and skiing flags are consumed the frame they are seen. The sound
	                // plays on a frame where native code has set the flag, and stops on the next
	                // frame where it has not. Start and dq only ever play here.
	                if (ConnectBuffer.getValue(GameData.task_sound_skating)==1) {
	                	ConnectBuffer.setValue(GameData.task_sound_skating, 0);
	                	SoundWork.PlaySound(SoundWork.Sounds.sound_skate);
	                } else {
	                	SoundWork.StopSound(SoundWork.Sounds.sound_skate);
	                }

	                if (ConnectBuffer.getValue(GameData.task_sound_skiing)==1) {
	                	ConnectBuffer.setValue(GameData.task_sound_skiing, 0);
	                	SoundWork.PlaySound(SoundWork.Sounds.sound_skiing);
	                } else {
	                	SoundWork.StopSound(SoundWork.Sounds.sound_skiing);
	                }

	                if (ConnectBuffer.getValue(GameData.task_sound_start)==1) {
	                	ConnectBuffer.setValue(GameData.task_sound_start, 0);
	                	SoundWork.PlaySound(SoundWork.Sounds.sound_start);
	                }
	                
	                if (ConnectBuffer.getValue(GameData.task_sound_dq)==1) {
	                	ConnectBuffer.setValue(GameData.task_sound_dq, 0);
	                	SoundWork.PlaySound(SoundWork.Sounds.sound_dq);
	                }
	                
	                ConnectBuffer.setValue(GameData.editor_start_stop, 1);				
					OpenGL2Lib.nativeRender();
	            }
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Each size change recreates the native scene and reloads all textures; loaded is set
			// last so no frame or tick runs on a half-built scene.
			surfaceWidth = width;
			surfaceHeight = height;
            OpenGL2Lib.nativeCreate();
            this.resetGL();
            loaded = 1;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			
		}
		
	}	


	/**
	 * Only single-finger input is forwarded, since each call requires count below 2. A second
	 * finger's down arrives with count 2 and is dropped. Up and move look up the tracked finger by
	 * id and reuse the last coordinates if it is gone. With two fingers down, the first lift has
	 * count 2 and is not sent; the final ACTION_UP, with count 1, is. Returning true keeps the
	 * rest of the gesture coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
	    int index;
	    int action = ev.getAction();
	    int actionCode = action & MotionEvent.ACTION_MASK;
	    int count = ev.getPointerCount();
	
	    switch (actionCode)
	    {
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	if (count==1) {
	        		touchX0 = ev.getX(0);
	        		touchY0 = ev.getY(0);
	        		touchID0 = ev.getPointerId(0);
	        	}
	        	
	        	if (count<2) {
	        		OpenGL2Lib.nativeTouchBegin(touchX0, touchY0, 0.0f, 0.0f, count);
	        	}
	        	break;
	        case MotionEvent.ACTION_POINTER_UP:
	        case MotionEvent.ACTION_UP:
	        	index = ev.findPointerIndex(touchID0);
	            if (index >=0) {
	                touchX0 = ev.getX(index);	 
	                touchY0 = ev.getY(index);	 
	            }
	            if (count<2) {
	            	OpenGL2Lib.nativeTouchEnded(touchX0, touchY0, 0.0f, 0.0f, count);
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	            index = ev.findPointerIndex(touchID0);
	            if (index >=0) {
	                touchX0 = ev.getX(index);	 
	                touchY0 = ev.getY(index);	 
	            }
	            if (count<2) {
	            	OpenGL2Lib.nativeTouchMoved(touchX0, touchY0, 0.0f, 0.0f, count);
	            }
	            break;
	    }     
	    return true;
	}

    /**
     * Only stores the readings; the timer passes them to nativeAccelerometer on its next tick
     * while loaded is 1.
     */
    void setXYZ(float cx, float cy, float cz) {
    	accelx = cx;
    	accely = cy;
    	accelz = cz;    	
    }
}

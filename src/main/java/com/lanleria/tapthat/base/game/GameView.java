package com.lanleria.tapthat.base.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.tapthat.base.common.ScreenManager;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.engine.GameEngine;

/**
 * The game view.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	private static final int MSG_GAME_OVER = 1;
	private static final String MSG_KEY_SCORE = "score";
	
	private GameEngine gameEngine;
	private GameThread thread;
	private int gameMode;
	
	
	/**
	 * The context must be an Activity, because it is cast for the intent and the engine. Any
	 * failure is logged and rethrown, which aborts inflation of the layout.
	 */
	public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        try {
        
	        // get extras
		    gameMode = ((Activity) context).getIntent().getIntExtra(GameActivity.EXTRA_GAME_MODE, TAConsts.GAME_MODE_TIME_TRIAL);
		    
		    // create game engine
		    gameEngine = new GameEngine((Activity) context, gameMode);
	        
	        // register our interest in hearing about changes to our surface
	        SurfaceHolder holder = getHolder();
	        holder.addCallback(this);

	        // create thread only; it's started in surfaceCreated()
	        thread = new GameThread(holder, context, this, gameEngine, 
	        		// handler messages
	        		new Handler() {
			            @Override
			            public void handleMessage(Message m) {
			            	// The Handler is created on the thread that builds the view, so
			            	// showGameOver runs there rather than on the game thread.
			            	handleThreadMessage(m);
			            }
	        		});

	        setFocusable(true); // make sure we get key events
	        setFocusableInTouchMode(true);    
	        
        } catch (Exception ex) {
			BugSenseHandler.log("GAME", ex);
			
			// throw exception to abort
			throw new RuntimeException("Error initialising game view.", ex);
		}
		
    }
	
	/**
	 * Handle messages from the game thread.
	 * @param m
	 */
	protected void handleThreadMessage(Message m) {
		
		if (m.what == MSG_GAME_OVER) {	     	
			((GameActivity)getContext()).showGameOver(m.getData().getInt(MSG_KEY_SCORE), gameMode);
	    }
		
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
        start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	stop();
    }
    
    /**
     * setRunning(false) comes first so the loop exits. The retry loop repeats only when join is
     * interrupted. join(500) may return after 500 ms even if the thread is still alive.
     */
    public void stop() {
    	 // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
         boolean retry = true;
        thread.setRunning(false);
    	while (retry) {
            try {
                thread.join(500);
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
    
    public void pause() {
    	thread.setPaused(true);
    }
    
    public void resume() {
    	thread.setPaused(false);
    }
    
    /**
     * A Thread object can be started only once, so a surface created again gets a new thread that
     * goes on with the same engine and pause state.
     */
    public void start() {
    	if (thread.getState() != Thread.State.NEW) {
    		GameThread next = new GameThread(thread.mSurfaceHolder, thread.context, this, gameEngine, thread.handler);
    		next.setPaused(thread.isPaused());
    		thread = next;
    	}
    	thread.setRunning(true);
        thread.start();
    }
    
    /**
     * Marking the thread destroyed makes later loop errors end the thread without being logged.
     */
    public void cleanup() {
    	
    	if (thread != null) {
    		thread.setDestroyed(true);
    	}
    	
    	// cleanup game engine
    	if (gameEngine != null) {
    		gameEngine.cleanup();
    	}
    	
    }
    
	
	class GameThread extends Thread {
	    
        /** Whether this thread is currently running. */
        private volatile boolean running;
	    
	    private volatile boolean paused;
        
        /** Handle to the surface manager object we interact with. */
        private SurfaceHolder mSurfaceHolder;

        /** Message handler used by thread to report game over to the view. */
        private Handler handler;
        
        private Context context;
        
        private GameEngine gameEngine;
        
        private GameView gameView;
        
        private volatile boolean destroyed;

        public GameThread(SurfaceHolder surfaceHolder, Context context, GameView gameView, GameEngine gameEngine, 
        		Handler handler) {
            mSurfaceHolder = surfaceHolder;
            this.handler = handler;
            this.context = context;
            this.gameEngine = gameEngine;
            this.gameView = gameView;
            
        }
        
        public void setDestroyed(boolean destroyed) {
        	 this.destroyed = destroyed;
        }
        
        public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}
		
		public boolean isPaused() {
			return paused;
		}

		public void setPaused(boolean paused) {
			this.paused = paused;
		}

		@Override
        public void run() {
        	
        
            try {
       		
	            // 1000 / 30 gives 33 ms per frame in integer division. A 10 ms frame then sleeps
	            // 23 ms.
		        final int minLoopTime = 1000 / TAConsts.LIMIT_FPS;
		        // These two flags make engine.pause() and the dim overlay happen once per pause,
		        // and engine.resume() once per resume. A later thread takes them up from the engine.
		        boolean doPause = !gameEngine.isPaused();
		        boolean doResume = gameEngine.isPaused();
		        int errorCounter = 0;
		        
		        // only the first thread loads and initialises the game; a later one goes on with it
		        if (gameEngine.status == null) {
		        	drawLoading();
		        	gameEngine.initGame(gameView);
		        }
		        
		        // The loop ends on stop or on GameOver. Only GameOver sends the score message.
		        while (running && gameEngine.status != GameEngine.Statuses.GameOver) {
		        	
		        	long startTime = System.currentTimeMillis();
			    	 Canvas c = null;
			    	 try {
			    		 
			    	
			    		 if (!paused) {
				    		 // If the canvas comes back null, drawing throws and the frame counts
				    		 // as an error.
				    		 c = mSurfaceHolder.lockCanvas(null);
				    		 synchronized (mSurfaceHolder) {
			    		
				    			 if (doResume) {
				    				 doResume = false;
				    				 doPause  = true;
				    				 gameEngine.resume();
				    			 }
				    			 
				    			 // clear canvas
				    			 c.drawColor(Color.WHITE);
				    			 
				    			 gameEngine.updateInput();
				    			 gameEngine.update();
				    			 gameEngine.updateUI(c);
				    			 gameEngine.updateSound();
				    			 	    			 
				    			 gameEngine.finalizeLoop();
				    		 }
			    		 } else {
			    			 if (doPause) {
			    				 doResume = true;
			    				 doPause = false;
			    				 gameEngine.pause();
			    		
			    				 // dim the screen while paused
			    				 c = mSurfaceHolder.lockCanvas(null);
			    				 synchronized (mSurfaceHolder) {
			    					 Paint p = new Paint();
			    					 p.setStyle(Paint.Style.FILL);
			    					 p.setColor(Color.BLACK);
			    					 // Alpha 125 out of 255 dims the frozen frame by about half.
			    					 p.setAlpha(125);
			    					 c.drawRect(0, 0, 
			    							 ScreenManager.screenWidthPx,
			    							 ScreenManager.screenHeightPx, 
			    							 p);
			    				 }
			    				
			    			 }	    			 
			    		 }
			    		 
				    	// The counter is reset after any good frame, so only consecutive failures
				    	// count.
				    	errorCounter = 0;
				    	
					 } catch (Exception ex) {
						 
						 // Counting from 0, the 6th consecutive failure is reported to BugSense
						 // and the 11th stops the loop. Once destroyed, the first failure stops
						 // it.
						 if (destroyed || errorCounter >= 10) {
							 // stop the game loop
							 running=false;
							 throw ex;
						 }
						 Log.e("GAMELOOP","Error! " + ex, ex);
						 if (errorCounter == 5) {
							 BugSenseHandler.log("GAMETHREAD_LOOP",ex);
						 }
						 errorCounter++;
						 
					 } finally {
			    		
			    		 // The canvas is always unlocked, even after an exception, so the surface
			    		 // is not left locked.
			    		 if (c != null) {
				    	        mSurfaceHolder.unlockCanvasAndPost(c);
			    		 }
					 
			    	 }
			    	 
			    	 // limit the loop to 30fps
			    	 long endTime = System.currentTimeMillis();
			    	 long sleepTime = minLoopTime - (endTime - startTime);
			    	 if (sleepTime > 0) {
			    		 try {
			    			 Thread.sleep(sleepTime);
			    		 } catch (InterruptedException ex) {}
			    	 }
		        }	            
             
		        
		        // A stop before GameOver sends nothing, so no end screen is shown.
		        if (gameEngine.status == GameEngine.Statuses.GameOver) {
		        	
		        	Message msg = Message.obtain(handler, MSG_GAME_OVER);
					Bundle b = new Bundle();
					b.putInt(MSG_KEY_SCORE, gameEngine.getScore().getCurrentScore());
					msg.setData(b);
					msg.sendToTarget();
		        }
            
            } catch (Exception ex) {
            	// Errors after cleanup() are expected during teardown and are not logged.
            	if (!destroyed) {
                	Log.e("GAME","ERROR:" + ex, ex);
                	running =false;
                	BugSenseHandler.log("GAMETHREAD",ex);
            	}
            }
        }
        
        /**
         * Draw Loading text.
         */
        private void drawLoading() {
        	// Loading failures are only logged, and initGame still runs afterwards.
        	Canvas c = null;
        	try {
	       		 c = mSurfaceHolder.lockCanvas(null);
	    		 
	    		 Paint p = new Paint();
	    		 p.setColor(Color.LTGRAY);
	    		 p.setTextSize(20);
	    		 	    		 
	    		 synchronized (mSurfaceHolder) {
	    			 c.drawColor(Color.BLACK);
	    			 c.drawText("Loading...", 10, ScreenManager.screenHeightPx / 2, p);
	    		 }
	    	} catch (Exception ex) {
	    		BugSenseHandler.log("GAMEINIT", ex);
	    	} finally {
	    		if (c != null) {
		    		 mSurfaceHolder.unlockCanvasAndPost(c);
	    		}
	    	}
        }
                
	}
	


}

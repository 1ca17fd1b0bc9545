/*
 * Plays a full-screen movie over the game activity with MediaPlayer on a SurfaceView, with
 * optional styled overlay text and a skip label, and reports the end of each movie to native code.
 * StartVideo caches its arguments, then on the UI thread builds or reuses a layout, a background
 * image and a surface. When the surface is created it opens the file or asset, configures the
 * player and hands prepare() to a background thread, whose prepared callback fits the view to the
 * display and starts playback. Stops run as a UI-thread worker that releases the player, removes
 * the views and calls NativeCallbackMovieFinished unless the stop came from an activity pause.
 * Pause and resume callbacks record the position and later replay the cached StartVideo call,
 * seeking back once prepared.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered both as the player's completion listener and as an application-wide activity
 * lifecycle listener, so one instance handles movie end as well as pause and resume.
 */
public class NativeMoviePlayerPlatformHelper implements MediaPlayer.OnCompletionListener, Application.ActivityLifecycleCallbacks
{	
	// The base activity that owns our data
	public GameActivity MainActivity = null;	

	// Our background thread for loading the video
	private Thread MoviePrepareThread = null;

	// The media playing object
	private MediaPlayer MediaPlayer = null;

	// voice over stuff
	private MediaPlayer VoiceOverlayPlayer = null;

	// The surface for the video to play on
	private SurfaceView VideoView = null;

	// Background view for the video
	private ImageView VideoBackgroundView = null;

	// Layout for the video views
	private RelativeLayout VideoLayout = null;

	/**
	 * Atomic because IsMoviePlaying reads it from any thread; StartVideo sets it before posting UI
	 * work, and the stop worker tears down only while it is true, so a second stop does nothing.
	 */
	private AtomicBoolean bIsMoviePlaying = new AtomicBoolean(false);
	/**
	 * Id handed back to native code when the movie finishes; CleanupPlayer resets it to 0 after
	 * each report.
	 */
	private long UniqueID = 0;
	/**
	 * Last text asked of VideoAddTextOverlay; used to skip repeated identical text and to make
	 * removal a no-op when nothing is shown.
	 */
	private String CurrentMovieOverlayText = null;
	private Typeface DefaultFont = null;

	/**
	 * Snapshot of one StartVideo call so onActivityResumed can replay it; PlaybackPosition stays
	 * -1 until a pause records one, and only values above 0 cause a seek.
	 */
	class CachedMovieParametersInfo
	{
		public AssetManager AssetManager = null;
		public String	AssetPath = null;
		public long		UniqueID = 0;
		public long  	MovieOffset = 0;
		public long  	MovieLength = 0;
		public boolean	bLoop = false;
		public boolean	bIsAsset = false;
		public String   SkipButtonLocalizedText = null;
		public float	InitialVolume = 1.0f;
		public int		PlaybackPosition = -1;	
	};
	private CachedMovieParametersInfo CachedMovieParameters = null;

	// Set when playback was halted by an activity pause so it can be restored on resume
	private boolean bMediaIsHalted = false;

	/**
	 * One style range for the overlay text, applied with StartPosition inclusive and EndPosition
	 * exclusive; the flags are checked italic, then bold, then underline, so only the first one
	 * set takes effect.
	 */
	class SpannableStringParameters
	{
		public boolean	bItalic = false;
		public boolean  bBold = false;
		public boolean	bUnderline = false;

		int StartPosition = 0;
		int EndPosition = 0;
	};
	
	/**
	 * Filled on the UI thread by AddSpannableOverlayText and consumed and cleared by the next
	 * VideoAddTextOverlay run.
	 */
	private List<SpannableStringParameters> PendingSpannableOverlayParameters = null;

	/**
	 * Runnable that calls the blocking prepare() off the caller's thread; its prepared callback
	 * sizes the surface and starts playback, and its error callback stops the movie.
	 */
	public class MoviePreparationThread implements Runnable 
	{
    	// Handle to the media player
    	private MediaPlayer OurMediaPlayer;    	
    	
    	// handle to the main activity
    	private GameActivity MessageSystem;
    	
    	// The surface we will render to
    	private SurfaceView VideoView;   
    	
    	// File descriptor for the movie
    	private FileDescriptor MovieFD;
    	
    	// offset/length data
    	private long MovieOffset;
    	private long MovieLength;
    	
    	// The owning movie player helper
    	NativeMoviePlayerPlatformHelper PlayerHelper;
    	
    	// Constructor
    	public MoviePreparationThread(MediaPlayer InMediaPlayer, GameActivity InMessageSystem, SurfaceView InVideoView, FileDescriptor InMovieFD, long InMovieOffset, long InMovieLength, NativeMoviePlayerPlatformHelper InMoviePlayerHelper)
    	{
    		// The VideoView field of this class shadows the helper's field of the same name, so
    		// the listeners below resize the surface passed in here.
    		this.OurMediaPlayer = InMediaPlayer;
            this.MessageSystem = InMessageSystem;
            this.VideoView = InVideoView;
            this.MovieFD = InMovieFD;
            this.MovieOffset = InMovieOffset;
            this.MovieLength = InMovieLength;            
            this.PlayerHelper = InMoviePlayerHelper;
    	}

		@Override
		public void run() 
		{
		    // Listeners are attached before prepare() so the prepared and error events it triggers
		    // are not missed.
		    try 
		    {
				// Do almost everything in this callback, we need to figure out if a thumbnail is available to calculate the aspect ratio properly
				OurMediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mediaPlayer)
					{
						// Either value can be 0 when the stream has not yet reported its size; the
						// branches below then look for another source.
						int width = OurMediaPlayer.getVideoWidth();
						int height = OurMediaPlayer.getVideoHeight();

				    	// The frame retrieval below is only attempted from GINGERBREAD_MR1 up;
				    	// older devices fall straight through to the display-size fallback.
				    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) 
				    	{
					    	// Get the thumbnail for our aspect ratio
				    		if( width == 0 || height == 0 )
				    		{
								MediaMetadataRetriever Metadata = new MediaMetadataRetriever();
								// Reads the same byte range of the same descriptor the player
								// uses, so the frame comes from this movie even when it sits
								// inside a larger file.
								Metadata.setDataSource(MovieFD, MovieOffset, MovieLength);
								Bitmap frame = Metadata.getFrameAtTime(0);
		
								if( frame != null )
								{
									width = frame.getWidth();
									height = frame.getHeight();
									// Only the frame's size is needed, so its pixels are freed at
									// once.
									frame.recycle();
								}

								// Failure to release the retriever is ignored so it cannot abort
								// starting playback.
								try
								{
									Metadata.release();
								}
								catch( Exception e )
								{
								}
							}
						}
						
				    	Point displaySize = new Point(0,0);
				    	
                        View v = MainActivity.getWindow().getDecorView();
				    	// With sticky immersive mode the system bars are hidden, so the full
				    	// physical size is used; otherwise the size left for app content.
				    	if (v != null && (v.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
				    	{
							MessageSystem.getWindowManager().getDefaultDisplay().getRealSize(displaySize);
						}
						else
						{
							MessageSystem.getWindowManager().getDefaultDisplay().getSize(displaySize);
						}

						// Handle the situation where we cant get a thumbnail to determine aspect ratio
						if( width == 0 || height == 0 )
						{
							// Using the display size makes the video aspect equal the canvas
							// aspect, so the fit below fills the whole display.
							width = displaySize.x;
							height = displaySize.y;
						}

						// Calculate the best fit
						int canvasWidth = displaySize.x;
						int canvasHeight = displaySize.y;						

						// Fit example: a 1920x1080 display (1.78) and a 640x480 video (1.33) take
						// the first branch, giving 1440x1080 with bars left and right; a 1280x1024
						// display (1.25) and a 1920x1080 video give 1280x720 with bars above and
						// below.
						float videoAspect = (float)width / (float)height;
						float canvasAspect = (float)canvasWidth / (float)canvasHeight;

						ViewGroup.LayoutParams LP = VideoView.getLayoutParams();

						if( canvasAspect > videoAspect )
						{
							LP.width = (int)(canvasHeight * videoAspect);
							LP.height = canvasHeight;
						}
						else
						{
							LP.width = canvasWidth;
							LP.height = (int)(canvasWidth * ((float)height / (float)width));
						}

						VideoView.setLayoutParams(LP);

						// Locked on the player, as the stop worker and GetPlaybackPosition are, so
						// it is not released between start and seek.
						synchronized( mediaPlayer )
						{
							mediaPlayer.start();

							if( CachedMovieParameters != null )
							{
								// A position recorded by onActivityPaused resumes playback where
								// it was halted; 0 or -1 starts from the beginning.
								if( CachedMovieParameters.PlaybackPosition > 0 )
								{
									mediaPlayer.seekTo(CachedMovieParameters.PlaybackPosition);
								}
							}
						}
					}
				});
				
				OurMediaPlayer.setOnVideoSizeChangedListener( new MediaPlayer.OnVideoSizeChangedListener()
				{
					@Override
					public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
					{
						GameActivity.Log.debug( "MediaPlayer.onVideoSizeChanged called width: " + width + " height: " + height );
						
						// A zero size means none is known yet, so the current layout is kept
						// instead of dividing by zero.
						if(width == 0 || height == 0 )
						{
							return;
						}
				    	
			        	Point displaySize = new Point(0,0);
			        	
                        View v = MainActivity.getWindow().getDecorView();
                        if (v != null && (v.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                        {
                            MessageSystem.getWindowManager().getDefaultDisplay().getRealSize(displaySize);
                        }
                        else
                        {
                            MessageSystem.getWindowManager().getDefaultDisplay().getSize(displaySize);
                        }

						// Calculate the best fit
						int canvasWidth = displaySize.x;
						int canvasHeight = displaySize.y;							

						// Same best-fit rule as in onPrepared, using the size the player now
						// reports.
						float videoAspect = (float)width / (float)height;
						float canvasAspect = (float)canvasWidth / (float)canvasHeight;

						ViewGroup.LayoutParams LP = VideoView.getLayoutParams();

						if( canvasAspect > videoAspect )
						{
							LP.width = (int)(canvasHeight * videoAspect);
							LP.height = canvasHeight;
						}
						else
						{
							LP.width = canvasWidth;
							LP.height = (int)(canvasWidth * ((float)height / (float)width));
						}
			
						VideoView.setLayoutParams( LP );
					}					
				});

				OurMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() 
				{
		            @Override
		            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) 
		            {
		            	// Returning false lets MediaPlayer go on to call onCompletion; any stop
		            	// posted after MovieError's finds bIsMoviePlaying already cleared and does
		            	// nothing.
		            	GameActivity.Log.debug( "MediaPlayerError: " + String.valueOf( what ) + ":" + String.valueOf( extra ) );
		            	
		            	PlayerHelper.MovieError();
		        		
		                return false;
		            }
		        });
				
				// Blocks this thread until the stream is ready or fails; an exception lands in the
				// catch below and takes the same error path as player errors.
				OurMediaPlayer.prepare();			
				
		    } 
		    catch (Exception e) 
		    {
			    GameActivity.Log.debug("Couldn't start video!!! " + e);
			    PlayerHelper.MovieError();
		    }		
		}		
	}
	
    /**
     * Told the UniqueID that StartVideo received once a movie ends, fails or is stopped, but not
     * when it is halted by a pause.
     */
    native public void NativeCallbackMovieFinished(long uniqueID);
	
    NativeMoviePlayerPlatformHelper()
    {
    	super();    	
    	// The helper is bound to the activity current at construction; every view and UI-thread
    	// post goes through it.
    	MainActivity = GameActivity.Get();

    	// Listen for pause/resume so playback can be halted and restored
    	MainActivity.getApplication().registerActivityLifecycleCallbacks(this);
	}
	
	// Release all held objects
	public void Flush()
	{
		if( MainActivity != null )
		{
			// Stops lifecycle events from reaching this helper, then resets the playback fields,
			// keeping MainActivity.
			MainActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
			
			MoviePrepareThread = null;
			MediaPlayer = null; 
			VoiceOverlayPlayer = null;
			VideoView = null; 
			VideoBackgroundView = null; 
			VideoLayout = null; 
			bIsMoviePlaying.set(false);
			UniqueID = 0;
			CurrentMovieOverlayText = null;
			DefaultFont = null;
			CachedMovieParameters = null;
			bMediaIsHalted = false;
		}
	}
	
	@Override
	public void onActivityResumed(Activity activity)
	{
		// Only a movie halted by onActivityPaused is restarted; a plain resume does nothing.
		if( bMediaIsHalted )
		{
			if(CachedMovieParameters != null )
			{
				StartVideo( CachedMovieParameters.AssetManager, CachedMovieParameters.AssetPath, CachedMovieParameters.UniqueID, CachedMovieParameters.MovieOffset, CachedMovieParameters.MovieLength, CachedMovieParameters.bLoop, CachedMovieParameters.bIsAsset, CachedMovieParameters.SkipButtonLocalizedText, CachedMovieParameters.InitialVolume );
				// Cleared only after StartVideo, so StartVideo still sees the halt and keeps the
				// cached record, with its PlaybackPosition, instead of replacing it with a fresh
				// one at -1.
				bMediaIsHalted = false;
			}
		}
	}
	
	@Override
	public void onActivityPaused(Activity activity)
	{
		// Fires for any activity of the application; only a player that is actually playing is
		// halted.
		if( MediaPlayer != null )
		{
			synchronized( MediaPlayer )
			{
				if( MediaPlayer != null && MediaPlayer.isPlaying() )
				{
					bMediaIsHalted = true;
					
					// Taken before the stop releases the player; the lock on the player is
					// re-entered by GetPlaybackPosition.
					CachedMovieParameters.PlaybackPosition = GetPlaybackPosition();

					// With bMediaIsHalted set, this stop skips the native callback, so native code
					// still treats the movie as running until it resumes.
					StopVideoPlayer(false);
				}
			}
		}
	}
	
	/**
	 * The remaining lifecycle events need no handling.
	 */
	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) 
	{		
	}		
	
	@Override
	public void onActivityDestroyed(Activity activity) 
	{				
	}
		
	/**
	 * Returns the player's position in milliseconds, or -1 when there is no player.
	 */
	public int GetPlaybackPosition()
	{
		int Position = -1;
		
		if( MediaPlayer != null )
		{
			synchronized( MediaPlayer )
			{
				// Checked again inside the lock because the stop worker nulls the field while
				// holding the same lock.
				if( MediaPlayer != null )
				{
					Position = MediaPlayer.getCurrentPosition(); 
				}
			}
		}
		
		return Position;
	}

	public void MovieError()
	{
		GameActivity.Log.debug("MovieError");
		// Passing true skips stop() on the failed player and forces the native callback even if
		// playback was halted.
		StopVideoPlayer(true);
	}	
	
	/**
	 * Callback if the media player finishes playing the movie
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		GameActivity.Log.debug("onCompletion called");

		if(CachedMovieParameters != null )
		{
			// With looping requested the movie is rewound and kept running; otherwise, or with no
			// cached record, it is stopped and reported.
			if( CachedMovieParameters.bLoop == true && MediaPlayer != null )
			{
				// restart playback from the beginning
				MediaPlayer.start();
				MediaPlayer.seekTo(0);
			}
			else
			{
				StopVideo();
			}
		}
		else
		{
			StopVideo();
		}
	}

	private void CleanupPlayer()
	{
		// Called after the native callback so the callback still receives the right id.
		UniqueID = 0;
	}

	private void LoadFonts()
	{
		try
		{
			// On failure DefaultFont stays null and the overlays keep the font from their layout.
			DefaultFont = Typeface.createFromAsset(MainActivity.getAssets(),"fonts/HelvetiHand_v3.ttf");
		} 
		catch( Exception e )
		{
			GameActivity.Log.debug("Can't find font: " + e);
		}		
	}

	private void CleanupFonts()
	{
		DefaultFont  = null;
	}

	private void SetVolumeInternal(float InVolume)
	{
		if (MediaPlayer != null)
		{
			// The same value for both channels; without a player the call is dropped, and the
			// initial volume is applied later in surfaceCreated.
			MediaPlayer.setVolume(InVolume, InVolume);
		}
	}
	
	public void SetVolume(final float InVolume)
	{
		// Posted to the UI thread, where the player is created and released.
		MainActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				SetVolumeInternal(InVolume);
			}
		});
	}

    public boolean IsMoviePlaying()
    {
    	return bIsMoviePlaying.get();
    }

	/**
	 * Start playing a full screen video from an Android Asset or raw path
	 */
    public void StartVideo( final AssetManager AssetManager, final String AssetPath, final long uniqueID, final long MovieOffset, final long MovieLength, final boolean bLoop, final boolean bIsAsset, final String SkipButtonLocalizedText, final float InitialVolume)
	{
		GameActivity.Log.debug("StartVideo Called");

    	// Set straight away on the caller's thread so a stop arriving before the UI work reports
    	// this id.
    	UniqueID = uniqueID;

    	// if we aren't setup for a halt yet, cache the params
		if( bMediaIsHalted == false )
		{
			CachedMovieParameters = new CachedMovieParametersInfo();
			CachedMovieParameters.AssetManager = AssetManager;
			CachedMovieParameters.AssetPath = AssetPath;
			CachedMovieParameters.UniqueID = uniqueID;
			CachedMovieParameters.MovieOffset = MovieOffset;
			CachedMovieParameters.MovieLength = MovieLength;
			CachedMovieParameters.bLoop = bLoop;
			CachedMovieParameters.bIsAsset = bIsAsset;
			CachedMovieParameters.SkipButtonLocalizedText = SkipButtonLocalizedText;
			CachedMovieParameters.InitialVolume = InitialVolume;			
		}
		
    	// if thread exists wait for it to finish before trying to create video again
    	if( MoviePrepareThread != null )
    	{
    		try
    		{
    			MoviePrepareThread.join();
    		}
    		catch( Exception e )
    		{
    			GameActivity.Log.debug("Couldnt join movie thread!!! " + e);
    		}
    		
    		MoviePrepareThread = null;
    	}
    	
    	// Set before posting so IsMoviePlaying reports true at once and a stop requested meanwhile
    	// is not ignored.
    	bIsMoviePlaying.set(true);

    	// Inside the anonymous classes below, this refers to them, so the helper is captured here
    	// for the listener and the thread.
    	final NativeMoviePlayerPlatformHelper LocalThis = (this);

    	// Runs on the UI thread because it touches views; each view is built only when missing, so
    	// ones left from an earlier start are reused.
    	class Worker implements Runnable 
		{
			public void run() 
			{        				
				//Setup base video layout
				if (VideoLayout == null) 
				{
					// Setup the base layout we will use for our media surface and for our debug text view
					LayoutInflater Inflater = MainActivity.getLayoutInflater();
					// The layout is looked up by resource name at run time, and added on top of
					// the activity's existing content.
					int LayoutID = MainActivity.getResources().getIdentifier("movielayout", "layout", MainActivity.getPackageName());

					VideoLayout = (RelativeLayout) Inflater.inflate(LayoutID, null);																					
					MainActivity.addContentView(VideoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));					
				}	   	
		        	
		    	// Add view for background colors in case we don't fill the screen
	        	if ( VideoBackgroundView == null )
		        {
	        		// The bitmap is stored as RGB_565, which has no alpha, so these zero colours
	        		// come out black; stretched with FIT_XY it fills the bars around a fitted
	        		// video.
	        		int[] BackgroundColors = {0x00000000, 0x00000000, 0x00000000, 0x00000000};
		        	VideoBackgroundView = new ImageView( MainActivity );
		        	Bitmap OurBackgroundBitmap = Bitmap.createBitmap(BackgroundColors, 2, 2, Bitmap.Config.RGB_565);
		            VideoBackgroundView.setImageBitmap(OurBackgroundBitmap);
		            VideoBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);		         
		            		            
		        	VideoLayout.addView(VideoBackgroundView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		        }
	        	
				if( VideoView == null )
				{			        	
		        	VideoView = new SurfaceView( MainActivity );
		        	// Places this surface above a regular SurfaceView in the same window, so the
		        	// movie draws over it.
		        	VideoView.setZOrderMediaOverlay(true);

                    // Center the video
                    RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Starts at full size; the prepared callback later shrinks it to the fitted
                    // size, kept centred by this rule.
                    LP.addRule(RelativeLayout.CENTER_IN_PARENT);
		        	
		        	// Add to the base layout
		    		VideoLayout.addView( VideoView, LP );			        			
				}
														
		    	// Handle surface callbacks so we know to start playing the movie when the surface is created
		    	final SurfaceHolder HolderCallback = VideoView.getHolder();			    										
		    	// Push buffers are needed for video surfaces on older Android versions; newer ones
		    	// set this themselves.
		    	HolderCallback.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);			    															
		    			    
		    	// Playback cannot begin until the surface exists, so the player is only created in
		    	// surfaceCreated.
		    	HolderCallback.addCallback(new SurfaceHolder.Callback()									  				
			    {
						@Override
						public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) 
						{
							GameActivity.Log.debug( "StartVideo.surfaceChanged called" );
						}

		                @Override
		                public void surfaceDestroyed(SurfaceHolder holder)
		                {
		                	GameActivity.Log.debug( "StartVideo.surfaceDestroyed called" );
		                }

		                @Override
		                public void surfaceCreated(final SurfaceHolder holder)
		                {
							GameActivity.Log.debug( "StartVideo.surfaceCreated called" );

							if( VideoView != null )
		                	{
			                    try 
			                    {
			                    	// Guards against a second player when a reused surface carries
			                    	// callbacks added by earlier StartVideo calls.
			                    	if( MediaPlayer == null )
			                    	{
			                    		if( holder == VideoView.getHolder() )
			                    		{
			                    			MediaPlayer = new MediaPlayer();
			                    			
			                    			synchronized( MediaPlayer ) 
			                    			{
				                    			MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);				                    
				                                // Puts the new player in its idle state before a
				                                // data source is set.
				                                MediaPlayer.reset();
				                                
				                                FileDescriptor MovieFD = null;
				                                // A non-asset path is opened read-only from the file
				                                // system; an asset is opened through the
				                                // AssetManager. In both cases MovieOffset and
				                                // MovieLength select the byte range the player
				                                // reads.
				                                if( bIsAsset == false )
				                                {
				                                	MovieFD = (new RandomAccessFile ( AssetPath, "r" )).getFD();
				                                }
				                                else
				                                {				                                
				                                	AssetFileDescriptor AFD = AssetManager.openFd(AssetPath);
				                                	MovieFD = AFD.getFileDescriptor();
				                                }
				                                
				                                if( MovieFD != null )
				                                {
				        	                        MediaPlayer.setDataSource( MovieFD, MovieOffset, MovieLength );
				        	                        MediaPlayer.setDisplay( holder );
				        	                        // Completion goes to the helper's onCompletion,
				        	                        // which decides between looping and stopping.
				        	                        MediaPlayer.setOnCompletionListener(LocalThis);
				        	                        MediaPlayer.setLooping(bLoop);
				        	                        
				        	                        SetVolumeInternal(InitialVolume);

				        	                        MoviePreparationThread MovePreparationRunnable = new MoviePreparationThread( MediaPlayer, MainActivity, VideoView, MovieFD, MovieOffset, MovieLength, LocalThis );
				        	                        
				        	                        // Trigger the thread
				        	                        MoviePrepareThread = new Thread ( MovePreparationRunnable, "MoviePrepareThread" );				        	                        
				        	                		// prepare() blocks, so it runs on its own thread
				        	                		// while the UI thread continues.
				        	                		MoviePrepareThread.start();				        	                
				                                }				        			                            		
			                    			}
				                                          
					                   	    GameActivity.Log.debug("Video triggered");
			                    		}
			                    	}   
			                    } 
			                    catch (Exception e) 
			                    {
			                    	// Any failure opening or configuring the player goes through
			                    	// the error stop, which reports the movie as finished.
			                    	MovieError();
			                    	GameActivity.Log.debug("Couldn't start video: " + e);
			                    }
		                	}
		                }
			    });
		    	
		    	LoadFonts();
		    	
				// The overlay text view comes from the inflated layout; it is brought to front so
				// it draws above the background and video surface.
				TextView TextOverlay = FindOverlayTextView();
				if( TextOverlay != null )
				{											
					// bring to front
					TextOverlay.bringToFront();
					if( DefaultFont != null )
					{
						TextOverlay.setTypeface(DefaultFont, Typeface.NORMAL);
					}
				}

				TextView SkipTextOverlay = FindSkipTextView();
				if( SkipTextOverlay != null )
				{
					if( DefaultFont != null )
					{
						SkipTextOverlay.setTypeface(DefaultFont, Typeface.ITALIC);
					}

					String LocalizedText = SkipButtonLocalizedText;

					SkipTextOverlay.setText(LocalizedText);

					// Hide the skip button by default
					SkipTextOverlay.setVisibility(View.INVISIBLE);
				}				
			}									    	
    	}
			    	
    	MainActivity.runOnUiThread(new Worker());		
	}
		    
	/**
	 * Interface to stop video that will work from any thread
	 */
	public void StopVideo()
	{				
		// Posts its work to the UI thread, so it can be called from any thread.
		StopVideoPlayer(false);
	}
                             	
	/**
	 * Stops playing any full screen video
	 */
	private void StopVideoPlayer(final boolean bError)
	{	
		class Worker implements Runnable 
		{
			public void run() 
			{
				 // A stop with nothing playing does nothing, which makes repeated or racing stops
				 // harmless.
				 if( bIsMoviePlaying.get() == true )
				 {					 
					 GameActivity.Log.debug("StopVideo called");
				
					 bIsMoviePlaying.set(false);	
					
					 CleanupFonts();
		             
			         try 
			         {	        	
				         if (MediaPlayer != null) 
				         {
				        	 synchronized( MediaPlayer )
				        	 {
					        	 GameActivity.Log.debug("Stopping video");
					             // A player in its error state, or one never prepared, refuses stop()
					             if( bError == false )
					             {
					                 MediaPlayer.stop();
					             }
					             // Released and nulled under the lock, so GetPlaybackPosition and
					             // onActivityPaused see null afterwards.
					             MediaPlayer.release();
					             MediaPlayer = null;
				        	 }
				         }		        			        		        
				         
				         if( VideoView != null )
				         {	
				        	 // Each view is detached from its parent and dropped, so the next
				        	 // StartVideo builds fresh ones.
				        	 ViewGroup VideoGroup = (ViewGroup) VideoView.getParent();
				        	 VideoGroup.removeView(VideoView);
				        	 
				        	 VideoView = null;						        	 
				         }		        
				         	 		        		   
				         if (VideoBackgroundView != null)
				         {
			        	 	ViewGroup BackgroundGroup = (ViewGroup) VideoBackgroundView.getParent();
			        	 	BackgroundGroup.removeView(VideoBackgroundView);			        	 		       			        	 		    			        	 		
			        	 	VideoBackgroundView = null;			        	 		        	     
				         }
		        			        		        		       		        		 
				        	 
				         if (VideoLayout != null)
				         {
				        	 // The layout was added with addContentView, so it is searched for
				        	 // among the children of the content root.
				        	 ViewGroup LayoutGroup = (ViewGroup) MainActivity.findViewById(android.R.id.content);
				        	 for( int i=0; i<LayoutGroup.getChildCount(); i++ )
				        	 {
				        		 View ViewObj = LayoutGroup.getChildAt(i);
				        
				        		 if( ViewObj == VideoLayout )
				        		 {
				        			 LayoutGroup.removeViewAt(i);				        			 
				        		 }
				        	 }
				        	 		        	 		
				        	 VideoLayout = null;			        	 		        	    
				         }
				         	        	 				        	         			        		                 
			         }
			         catch( Exception e )
			         {
			        	 GameActivity.Log.debug("Exception occurred while stopping video: " + e); 
						 // A failed teardown reports the movie finished at once so native code is
						 // not left waiting.
						 CachedMovieParameters = null;
						 NativeCallbackMovieFinished(UniqueID);						 
						 CleanupPlayer();						 
			         }
		        
			         // A pause halt skips the report so resume can continue the same movie; an
			         // error always reports.
			         if( bMediaIsHalted == false || bError == true )
			         {
				         // call into the C++ layer
			        	 CachedMovieParameters = null;
				         NativeCallbackMovieFinished(UniqueID);
			         }

			         CleanupPlayer();			         
			     }		        
			}		    
		}
		
    	MainActivity.runOnUiThread(new Worker());		
		// Logged after posting, which may be before the worker has run.
		GameActivity.Log.debug("StopVideo Video stopped");
    }
    
	/**
	 * Utility funtion to find the text overlay in the main layout
	 */
	protected TextView FindOverlayTextView()
	{
		TextView TextOverlay = null;
		
		try		
		{
			// Children are matched by their toString() text containing the id name, and the first
			// match wins; a match that isn't a TextView throws, and the catch returns null.
			if( VideoLayout != null )
			{
				for( int i=0; i<VideoLayout.getChildCount(); i++ )
				{
					View ChildView = VideoLayout.getChildAt(i);
					if( ChildView != null )
					{
						if( ChildView.toString().contains("overlay_text") )
						{
							TextOverlay = (TextView) ChildView;
							break;
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			GameActivity.Log.debug("Can't find overlay text view for movie player'");
			TextOverlay = null;
		}
		
		return TextOverlay;
	}

	/**
	 * Utility funtion to find the skip button view in the main layout
	 */
	protected TextView FindSkipTextView()
	{
		TextView TextOverlay = null;

    	try
    	{
    		if( VideoLayout != null )
    		{
    			for( int i=0; i<VideoLayout.getChildCount(); i++ )
    			{
    				View ChildView = VideoLayout.getChildAt(i);
    				if( ChildView != null )
    				{
    					// Same lookup as FindOverlayTextView, for the skip label.
    					if( ChildView.toString().contains("skip_text") )
    					{
    						TextOverlay = (TextView) ChildView;
    						break;
    					}
    				}
    			}
    		}
    	}
    	catch( Exception e )
    	{
    		GameActivity.Log.debug("Can't find overlay text view for movie player'");
    		TextOverlay = null;
    	}

		return TextOverlay;
	}

	
	
	
	/**
	 * Interface to remove any video overlay text from a RUNNING video
	 */
	// NOTE: Needs to be thread safe as it can be called from any thread
	public void VideoRemoveTextOverlay()
	{
		// only remove if we have a movie active and text to remove
		if( CurrentMovieOverlayText == null )
		{
			// With no overlay text recorded there is nothing to clear, so no UI work is posted.
			return;
		}	
		
		MainActivity.runOnUiThread(new Runnable() 
	    {
	    	public void run() 
	    	{	    			    		    			    		
	    		if( VideoLayout != null )
	    		{			        	 		    
    			    TextView TextOverlay = FindOverlayTextView();
    			    if( TextOverlay != null )
    			    {				        					        			        		    			        	
    				    // The text is emptied rather than the view removed, so the same view
    				    // serves the next overlay.
    				    TextOverlay.setText("");
    			    }
	    		}	    		
	    	}
	    });
			        		        		        		                				
		// Cleared on the caller's thread before the UI work runs, so adding the same text again
		// right after is not skipped.
		CurrentMovieOverlayText = null;
	}

	/**
	 * Interface to add stylized text around internal text parameters
	 */
	// NOTE: Needs to be thread safe as it can be called from any thread
	public void AddSpannableOverlayText( final boolean bItalic, final boolean bBold, final boolean bUnderline, final int StartPosition, final int EndPosition)
	{
		MainActivity.runOnUiThread(new Runnable() 
	    {
	    	public void run() 
	    	{
                // Created lazily on the UI thread; because this and VideoAddTextOverlay's work run
                // there in posting order, spans added before a VideoAddTextOverlay call apply to
                // that call's text.
                if (PendingSpannableOverlayParameters == null)
                {
                    PendingSpannableOverlayParameters = new ArrayList<SpannableStringParameters>();
                }

	    		if( PendingSpannableOverlayParameters != null )
	    		{
	    			SpannableStringParameters OurParams = new SpannableStringParameters();
	    				    			
	    			OurParams.bItalic = bItalic;
	    			OurParams.bBold = bBold;
	    			OurParams.bUnderline = bUnderline;
	    			OurParams.StartPosition = StartPosition;
	    			OurParams.EndPosition = EndPosition;
	    			
	    			PendingSpannableOverlayParameters.add(OurParams);
	    		}	    	
	    	}
	    });		    
    }
	
	/**
	 * Interface to add text to a RUNNING video
	 * xPos/yPos are in percentanges from top left as 0-1 range
	 */
	// NOTE: Needs to be thread safe as it can be called from any thread
	public void VideoAddTextOverlay( final String Text, final float xPos, final float yPos, final float xSize, final float ySize, final boolean isCentered)
	{		
		// Repeating the current text does nothing, leaving any pending spans for the next
		// different text.
		if( Text.equals(CurrentMovieOverlayText) )
		{
			return;
		}
		
		CurrentMovieOverlayText = Text;
		
		MainActivity.runOnUiThread(new Runnable() 
	    {
	    	public void run() 
	    	{	    			    		    			    		
	    		if( VideoLayout != null )
	    		{
	    			TextView TextOverlay = FindOverlayTextView();
	    			if( TextOverlay != null )
	    			{
	    				int WindowHeight = MainActivity.getWindowManager().getDefaultDisplay().getHeight();
	    				int WindowWidth = MainActivity.getWindowManager().getDefaultDisplay().getWidth();

	    				// Centred text keeps only the vertical offset; otherwise both offsets are
	    				// used. Example: a 1080-pixel-high window and yPos 0.5 give a top padding
	    				// of 540.
	    				if( isCentered == true )
	    				{
		    				TextOverlay.setGravity(Gravity.CENTER_HORIZONTAL);
		    				TextOverlay.setPadding(0, (int)((float)WindowHeight * yPos), 0, 0);
	    				}
	    				else
	    				{
		    				TextOverlay.setPadding((int)((float)WindowWidth * xPos), (int)((float)WindowHeight * yPos), 0, 0);	
	    				}
			    		
	    				SpannableString NewText = new SpannableString(Text);
	    				
	    				// update any spannable lists based on the initial string parsing
	    				if( PendingSpannableOverlayParameters != null )
	    				{
	    					Iterator<SpannableStringParameters> It = PendingSpannableOverlayParameters.iterator();
	    					while( It.hasNext() )
	    					{
	    						SpannableStringParameters Params = It.next();
	    						if( Params != null )
	    						{
	    							// Validate start/end position based off text amount and setup output
	    							if( Params.StartPosition >= 0 && Params.StartPosition < Text.length() && 
	    								Params.EndPosition >= 0 && Params.EndPosition <= Text.length() )
	    							{
	    								if( Params.bItalic == true )
	    								{
	    									NewText.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), Params.StartPosition, Params.EndPosition, 0);
	    								}
	    								else if( Params.bBold == true )
	    								{
	    									NewText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), Params.StartPosition, Params.EndPosition, 0);
	    								}
	    								else if( Params.bUnderline == true )
	    								{
	    									NewText.setSpan(new UnderlineSpan(), Params.StartPosition, Params.EndPosition, 0);	    								
	    								}
	    							}
	    						}
	    					}
	    				}
	    				
	    				// Set the final text we want to display
	    				TextOverlay.setText(NewText);														
	    			}
	    		}
	    		
	    		// Pending spans are discarded after every run, even if no overlay view was found.
	    		PendingSpannableOverlayParameters = null;
	    	}
	    });
	}

	/**
	 * Interface to the java layer to show skip button if available
	 */
	void ShowSkipButton()
	{
		MainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				TextView SkipTextOverlay = FindSkipTextView();
				if( SkipTextOverlay != null )
				{
					// Brought to front so the label is not hidden behind the overlay text or the
					// video.
					SkipTextOverlay.bringToFront();
					SkipTextOverlay.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Interface to the java layer to hide skip button if available
	 */
	void HideSkipButton()
	{
		MainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				TextView SkipTextOverlay = FindSkipTextView();
				if( SkipTextOverlay != null )
				{
					// Hidden rather than removed, so a later ShowSkipButton can show it again.
					SkipTextOverlay.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

}

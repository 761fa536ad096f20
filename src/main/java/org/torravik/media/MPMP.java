/*
 * Wraps an Android MediaPlayer so its video frames land in an OpenGL texture owned by native code,
 * and reports playback events to that native side as Events codes. Each instance registers with
 * native code under an id from GenerateId. Initialize must run before Load, because it builds the
 * SurfaceTexture from the native texture id, resets the player and registers this object for
 * prepared, completion, error, info and video-size events. Load picks a data source by the kind of
 * path given and starts asynchronous preparation; onPrepared records the duration and, with
 * autoPlay on, starts playback. A State field tracks the player's lifecycle and gates most calls
 * through isNotReady, while the frame flag is shared between onFrameAvailable and Draw under the
 * instance monitor.
 */
package org.torravik.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The TextureView.SurfaceTextureListener methods below only log or return; frames reach this class
 * through the SurfaceTexture frame-available listener set in Initialize.
 */
public class MPMP
    implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, 
	MediaPlayer.OnPreparedListener,  SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener
	{

    private static MPMP _s_instance;
    /**
     * Shared by all instances and pre-incremented in GenerateId, so ids start at 1; a player built
     * with the no-argument constructor keeps playerId 0.
     */
    private static int _s_id = 0;
    private static Object lock = new Object();
    private int playerId;

    /**
     * Set by onFrameAvailable and cleared by Draw; both touch it only while holding this
     * instance's monitor.
     */
    private boolean frameAvailable = false;
    /**
     * 4x4 texture transform filled by getTransformMatrix in Draw; it keeps the last frame's
     * values, so NativeDraw gets them again when no new frame arrived.
     */
    private float[] transformMatrix = new float[16];

    /**
     * SetVolume reads this as a pan: -1 gives left factor 1 and right 0, +1 the reverse, 0 leaves
     * both at 1.
     */
    private float balance = 0;
    private float volume = 1;
    /**
     * Per-channel factors derived from balance in SetVolume, before they are multiplied by volume.
     */
    private float leftVolume = 0;
    private float rightVolume = 0;


    /**
     * currentPosition holds seconds as last computed by GetCurrentPosition, while duration holds
     * milliseconds from getDuration; Reset zeroes both.
     */
    private double currentPosition = 0;
    private double duration = 0;


    private boolean looping = false;
    /**
     * Last path passed to Load, which onError reuses to reload after a media server death.
     */
    private String filePath = "TEST";

    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Set once by Initialize and never cleared, so later Initialize calls do nothing.
     */
    private boolean initialized = false;

    private MediaPlayer mediaPlayer = null;
    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    private int surfaceTextureId = 0;
    private Activity activity = null;
    private String obbPath;
    /**
     * IDLE, INITIALIZED, ERROR and END make isNotReady true; every other state counts as ready.
     */
    private State state = State.IDLE;

    /**
     * When true, onPrepared calls Play as soon as preparation completes.
     */
    private boolean autoPlay = true;

	/**
	 * Codes sent through NativeManagedCallback; getValue, not ordinal, is what native code
	 * receives, so changing a number changes what the native side sees.
	 */
	public enum Events
	{
		LOAD(0),
		LOADED (1),
		PLAY (2),
		PAUSE (3),
		DESTROY (4),
		ERROR (5),
		PLAYBACKCOMPLETED (6),
		AVF_PIXELBUFFER_ERROR(7),
		TEXTURE_CHANGED(8);

	    private final int value;
		private Events(int value) { this.value = value; }
		public int getValue() { return value; }
	}

	public enum State
	{
		IDLE,
		INITIALIZED,
		PREPARING,
		PREPARED,
		STARTED,
		PAUSED,
		PLAYBACKCOMPLETED,
		STOPPED,
		END, ERROR
	}


    /**
     * Implemented in the MPMP library loaded below; each takes the playerId chosen in the
     * constructor to address this instance's native counterpart.
     */
    public native void NativeDestroyMediaPlayer(int p);
    public native void NativeNewMediaPlayer(int p, MPMP mp);
    public native void NativeDraw(int p, float[] transformMatrix);
    public native int NativeGetSurfaceTexture(int p);
    public native void NativeInitGLComponents(int p);
    public native void NativeManagedCallback(int p, int e);
    public native void NativeSetVideoSize(int p, int width, int height);


	/**
	 * Runs when the class first loads, so the native methods resolve before any constructor calls
	 * NativeNewMediaPlayer.
	 */
	static
	{
		System.loadLibrary("MPMP");
	}

	/**
	 * Leaves playerId at 0 and mediaPlayer null, so isNotReady stays true and the guarded calls
	 * return early.
	 */
	public MPMP(){
		Log.i("MPMP","NEW.mpMediaPlayer");
	}

	/**
	 * Creates the MediaPlayer and registers this object with native code under a fresh id;
	 * Initialize still has to be called before Load.
	 */
	public MPMP(Activity ac) {
    	Log.i("MPMP","NEW.mpMediaPlayer with Activity");
        activity = ac;
    	playerId = GenerateId();
    	mediaPlayer = new MediaPlayer();
    	NativeNewMediaPlayer(playerId, this);
    }
    
    // Static members

 	public static int GenerateId() {
 	    ++_s_id;
 	    return _s_id;
 	}
 	
 	// Public Methods
 	
 	public void  Destroy(){
 		Log.i("MPMP", "Destroy");
 		if(mediaPlayer!=null){
 			Log.i("MPMP","Destroy.BEGIN");
 			Stop();
 			Release();
 			mediaPlayer.setOnPreparedListener(null);
 	    	mediaPlayer.setOnCompletionListener(null);
 	    	mediaPlayer.setOnErrorListener(null);
 	    	mediaPlayer = null;
 	    	if(surface!= null){
 	    		surface.release();
 	    		surface = null;
 	    	}
 	    	if(surfaceTexture!=null) {
 	    		surfaceTexture.release();
 	    		surfaceTexture = null;
 	    	}
 	    	Log.i("MPMP","Destroy.END");
 		}
 		
 	}
 	
 	/**
 	 * Called per render frame; returns true only when a new video frame was latched into the
 	 * texture. updateTexImage has to run on the thread whose GL context owns the texture.
 	 */
 	public boolean  Draw(){
 		if (isNotReady())
 	        return false;

 	    boolean newFrame = false;

 	    synchronized (this)
 	    {
 	        if (frameAvailable)
 	        {
 	            // Reads and clears any pending GL error flag before the texture update.
 	            GLES20.glGetError();
 	            surfaceTexture.updateTexImage();
 	            surfaceTexture.getTransformMatrix(transformMatrix);
 	            frameAvailable = false;
 	            NativeDraw(playerId, transformMatrix); // Notify the managed media player that a frame has become available
 	            newFrame= true;
 	        }
 	        else
 	            NativeDraw(playerId, transformMatrix);
 	    }

 	    return newFrame;
 	}
 	
 	/**
 	 * Returns seconds; until onPrepared has stored a positive duration it returns 0 without
 	 * querying the player.
 	 */
 	public double GetCurrentPosition(){
 		if(isNotReady())
 			return 0;

 	    if (duration <= 0)
 	    {
 	        currentPosition = 0;
 	    }
 	    else
 	    {
 	        // Milliseconds divided as a double keep the fraction, e.g. 2500 ms gives 2.5.
 	        currentPosition = (double) mediaPlayer.getCurrentPosition()/1000;   
 	    }

 	    return currentPosition;
 	}

 	public float GetCurrentVolume()
    {
        return isNotReady() ? 0 : volume;
    }
 	
 	/**
 	 * Converts stored milliseconds to seconds, e.g. 90000 gives 90.0; not gated by isNotReady, so
 	 * it returns 0 after Reset.
 	 */
 	public double GetDuration()
 	{
		return duration/1000;
 	}

 	public String  GetFilePath(){
 		return filePath;
 	}
 	
 	public int  GetId(){
 		return playerId;
 	}

 	public int GetVideoHeight()
 	{
 	    return isNotReady() ? 0 : videoHeight;
 	}

 	public int GetVideoWidth()
 	{
 	    return isNotReady() ? 0 : videoWidth;
 	}

 	/**
 	 * Order matters: the native GL components must exist before their texture id can back the
 	 * SurfaceTexture, and the SurfaceTexture before a Surface can be handed to the player.
 	 */
 	public void Initialize(){

 		if (!initialized)
 	    {
 			Log.i("MPMP","Initialize");
 	        NativeInitGLComponents(playerId);

 	        surfaceTextureId = NativeGetSurfaceTexture(playerId);
 	        Log.i("MPMP",String.format("m_iSurfaceTextureID: %d",surfaceTextureId));

 	        surfaceTexture = new SurfaceTexture(surfaceTextureId);
 	        surfaceTexture.setOnFrameAvailableListener(this);
 	        synchronized (this)
 	        {
 	            frameAvailable = false;
 	        }

 	        Reset();
 	        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
 	        Surface surface = new Surface(surfaceTexture);
 	        mediaPlayer.setSurface(surface);
 	        surface.release();

 	        mediaPlayer.setOnPreparedListener(this);
 	        mediaPlayer.setOnCompletionListener(this);
 	        mediaPlayer.setOnErrorListener(this);
 	    	mediaPlayer.setOnInfoListener(this);
 	    	mediaPlayer.setOnVideoSizeChangedListener(this);
 	        initialized = true;
 	    }      
 	}
 	
 	public boolean IsInitialized(){

 		return initialized;
 	}

 	public boolean IsLoading()
 	{
 	    return state == State.PREPARING;
 	}

 	public boolean IsPaused()
    {
        return state == State.PAUSED;
    }

    public boolean IsPlaying()
    {
        return state == State.STARTED;
    }

 	/**
 	 * Tries sources in this order: a file: URI, a path containing /Android/obb read from the zip
 	 * at obbPath, any other URI scheme through the activity, and a bare path as an app asset. Any
 	 * IOException sets ERROR and sends ERROR instead of LOAD, and PrepareAsync is then skipped.
 	 */
 	public void Load(String path)
    {
    	Log.i("MPMP","Load: "+path);
        filePath = path;
        Uri uri = Uri.parse(path);
        AssetFileDescriptor afd;
        String scheme = uri.getScheme();
        
        Log.i("MPMP","scheme: "+scheme);
        boolean isOBB = path.contains("/storage/emulated/0/Android/obb");
        Log.i("MPMP","isOBB:"+isOBB);
       

		// setDataSource is only valid on an idle player, so Reset comes first; it also zeroes
		// duration and position.
		Reset();
    	try 
    	{
    		// file: URIs are opened through a stream's descriptor. A missing file ends in ERROR
    		// through the catch below, like any source that can't be opened.
    		if(ContentResolver.SCHEME_FILE.equals(scheme)){
    			path = uri.getPath();
    			// Strips a jar:file: prefix inside the path, e.g. /jar:file:/data/x.mp4 becomes
    			// /data/x.mp4.
    			path = path.replace("/jar:file:", "");

        		File file = new File(path);
                if(file.exists()){
                	FileInputStream fis;

					fis = new FileInputStream(file);
				  FileDescriptor fd = fis.getFD();
				  try {
				    mediaPlayer.setDataSource(fd);
				  } finally {
				    // The player no longer needs the descriptor once setDataSource returns, so the
				    // stream is closed here either way.
				    fis.close();
				  }
                }else{
                	Log.e("MPMP","Error: file don't exists! : "+ path);
                	throw new FileNotFoundException(path);
                }
            }
	    	else if(path.contains("/Android/obb")){
				Log.i("MPMP","OBB");
				try{
					// Takes the text after the last slash, e.g. .../Android/obb/clip.mp4 gives
					// clip.mp4, which is then looked up under assets/ inside the zip.
					String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
					Log.i("MPMP","fileName: "+fileName);
					// SetOBBPath must be called before loading such a path; otherwise the load
					// ends in ERROR through the outer catch.
					if (obbPath == null) throw new FileNotFoundException("no OBB path set");
					ZipResourceFile expansionFile = new ZipResourceFile(obbPath);
					Log.i("MPMP",obbPath+ " " +fileName);
					afd = expansionFile.getAssetFileDescriptor("assets/"+fileName);
					if (afd == null) throw new FileNotFoundException("assets/"+fileName);

					ZipResourceFile.ZipEntryRO[] entries = expansionFile.getAllEntries();

					for(int i = 0;i<entries.length;i++){
						Log.e("MPMP",entries[i].mFileName);
					}
					try {
						mediaPlayer.setDataSource(
								afd.getFileDescriptor(),
								afd.getStartOffset(),
								afd.getLength()
						);
					} finally {
						afd.close();
					}
				} catch (IOException e1) {
					Log.e("MPMP","ERROR: "+e1.getMessage());
					throw e1;
				}
			}
	    	else if (scheme!=null){
    			Log.i("MPMP","setDataSource with scheme!=null:"+scheme);
    			// The activity serves as the Context that resolves the URI.
    			mediaPlayer.setDataSource(activity, uri);
			}
	    	else{
				Log.i("MPMP","setDataSource with NO scheme: "+path);
    			// A path without a scheme is opened from the app's assets; the offset and length
    			// select the asset's bytes within the descriptor.
    			afd = activity.getAssets().openFd(path);
    			try {
    				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    			} finally {
    				afd.close();
    			}
	    	}

        } 
        catch (IOException e){
        	Log.e("MPMP","Error m_MediaPlayer.setDataSource() : "+path);
        	e.printStackTrace();
        	state = State.ERROR;
        	NativeManagedCallback(playerId, Events.ERROR.getValue());
        	return;
        }
        
        // LOAD is sent only once a data source is set; LOADED follows later from onPrepared.
        NativeManagedCallback(playerId, Events.LOAD.getValue());
        PrepareAsync();
    }



	/**
	 * Works from any ready state, including PREPARING, and sets PAUSED whatever the previous state
	 * was.
	 */
	public void Pause()
 	{       
		Log.i("MPMP","Pause");
 		if (isNotReady()) return;

 	    mediaPlayer.pause();
 	    state = State.PAUSED;

 	    NativeManagedCallback(playerId, Events.PAUSE.getValue());
 	}

 	/**
 	 * STOPPED needs a synchronous prepare before start, and both STOPPED and PLAYBACKCOMPLETED
 	 * rewind to 0 first. An exception is logged and leaves the state and the PLAY callback
 	 * untouched.
 	 */
 	public void  Play(){
 		Log.i("MPMP", "Play");
 		if (isNotReady()) return;

 	    try
 	    {
 	      
 	        if (state == State.STOPPED)
 	        {
 	        	mediaPlayer.prepare();
 	            state = State.PREPARED;
 	            SeekTo(0, false);
 	            mediaPlayer.start();
 	        }
 	        else if (state == State.PLAYBACKCOMPLETED)
 	        {
 	            // SeekTo turns PLAYBACKCOMPLETED into PAUSED here, but the assignment below
 	            // overwrites it with STARTED.
 	            SeekTo(0, false);
 	            mediaPlayer.start();
 	        }
 	        else
 	        {
 	            
 	        	mediaPlayer.start();
 	        }

 	        state = State.STARTED;

 	        NativeManagedCallback(playerId, Events.PLAY.getValue());
 	    }
 	    catch (IllegalStateException e)
 	    {
 	        Log.i("MPMP","Play.ERROR."+e.getMessage());
 	    }
 	    catch (IOException e)
 	    {
 	        Log.i("MPMP","Play.ERROR."+e.getMessage());
 	    }
 	    Log.i("MPMP","Play.END");
 	}

 	/**
 	 * State becomes PREPARING before the call so IsLoading is true at once; the outcome arrives
 	 * through onPrepared or onError.
 	 */
 	public void PrepareAsync()
 	{
		Log.i("MPMP","PrepareAsync");
 		state = State.PREPARING;
 		mediaPlayer.prepareAsync();
 	}

 	/**
 	 * END makes isNotReady true and makes SetVolume and SetLooping skip the player.
 	 */
 	public void Release()
 	{
		Log.i("MPMP","Release");
 		mediaPlayer.release();
 	    state = State.END;
 	}

 	public void Reset()
 	{
		Log.i("MPMP","Reset");
 	    mediaPlayer.reset();
 	    state = State.IDLE;
 	    duration = 0;
 	    currentPosition = 0;
 	}

    /**
     * Normalized: position is clamped to 0..1 and scaled by the duration in ms, e.g. 0.25 of 80000
     * gives 20000. Otherwise position is seconds, converted to ms and clamped, e.g. 95.5 with
     * duration 90000 gives 90000. After completion the state becomes PAUSED, so Play then starts
     * without rewinding.
     */
    public void SeekTo(float position, boolean isNormalizedPosition)
    {
        Log.i("MPMP","SeekTo: "+position);

        if (isNotReady()) return;

        if (isNormalizedPosition)
        {
        	float fPos = Math.max(0.0f, Math.min(1.0f, position)); 
            mediaPlayer.seekTo( (int) Math.floor(fPos * (float)duration));
        }
        else
        {
        	float fPos = Math.max(0.0f, Math.min((float)duration, position*1000)); 
            mediaPlayer.seekTo((int) Math.floor(fPos));
        }        

        if (state == State.PLAYBACKCOMPLETED)
        {
            state = State.PAUSED;
        }
    }

    public void SetAutoPlay(boolean ap)
    {
    	Log.i("MPMP","SetAutoPlay: "+ap);
        autoPlay = ap;
    }

    /**
     * Reapplies the current volume so the new balance takes effect at once.
     */
    public void SetBalance(float balance)
    {
        this.balance = balance;
        SetVolume(volume);
    }

    /**
     * The flag is kept even when END skips the player; onPrepared reapplies it after each load.
     */
    public void  SetLooping(boolean loop){
        
    	looping = loop;
    	if (state != State.END) mediaPlayer.setLooping(loop);
    }

	public void  SetOBBPath(String path){
		Log.i("MPMP","SetOBBPath: "+path);
		obbPath = path;

	}

    public void  SetPlaybackRate(float speed)
    {
    	Log.i("MPMP","SetPlaybackRate");
    	// PlaybackParams exists from API 23; on older releases the call does nothing.
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    	{
    		PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(speed);
            mediaPlayer.setPlaybackParams(playbackParams);
    	}
    }
    
    /**
     * The activity is the Context for scheme URIs and the source of assets in Load.
     */
    public void  SetUnityActivity(Activity activity){
    	Log.i("MPMP","SetUnityActivity");
    	this.activity = activity;
    }

    /**
     * Each channel gets volume times its balance factor. Example: volume 0.8, balance 0.5 gives
     * left 0.8*0.5=0.4 and right 0.8*1=0.8. The value is stored even in ERROR or END, when it is
     * not applied.
     */
    public void SetVolume(float volume)
    {     
        this.volume = volume; 
        if (state != State.ERROR && state != State.END)
        {
            leftVolume = Math.min(1.0f, 1.0f - balance);
            rightVolume = Math.min(1.0f, 1.0f + balance);

            mediaPlayer.setVolume(volume * leftVolume, volume * rightVolume);
        }
    }

    /**
     * Only acts from a ready state; an IllegalStateException from the player is logged and state
     * stays as it was.
     */
    public void Stop(){
    	Log.i("MPMP", "Stop");
 		if (isNotReady()) return;
 		Log.i("MPMP", "Stop2");
 	    try
 	    {
 	    	mediaPlayer.stop();
 	        state = State.STOPPED;
 	    }
 	    catch (IllegalStateException e)
 	    {
 	        Log.i("MPMP","Stop.ERROR."+e.getMessage());
 	    }
 	}

    /**
     * Reads the size straight from the player, not from videoWidth and videoHeight.
     */
    public void UpdateTextureSize()
    {
    	if (isNotReady()) return;
    	NativeSetVideoSize(playerId, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }

 	public State getState(){
       return this.state;
    }
 	
 	public boolean isNotReady(){
	    return (mediaPlayer==null ||  state== State.IDLE || state== State.INITIALIZED || state== State.ERROR || state== State.END);
	}
    
    @Override
	public void onCompletion(MediaPlayer mp) {
    	Log.i("MPMP","onCompletion:");
    	synchronized (this)
    	{
    		if (state == State.PLAYBACKCOMPLETED) return;
            if (state == State.ERROR) return;
            if (looping) return;
            
            state = State.PLAYBACKCOMPLETED;
            
    	}
        NativeManagedCallback(playerId, Events.PLAYBACKCOMPLETED.getValue());
        Log.i("MPMP","onCompletion.END");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Log.e("MPMP", "onError:" + what);
		Log.e("MPMP", "extra:" + extra);
		Log.e("MPMP", "ID:" + playerId);

		synchronized (this)
		{
			switch (what) {
		  	case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			    Log.d("Streaming Media", "MEDIA_ERROR_SERVER_DIED");
			    // if the media server died during playback, reload the current file
	    		if (state == State.STARTED)
		   		{
		    		state = State.ERROR;
	    			Load(GetFilePath());
	    			return false;
		   		}
	    	    break;
	    	case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
	    		Log.d("Streaming Media", "MEDIA_ERROR_TIMED_OUT");
	    		break;
	    	case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
	    		Log.d("Streaming Media", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
	    		break;
	    	case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	    		Log.d("Streaming Media", "MEDIA_ERROR_UNKNOWN");
	    		break;
	    	case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
	    		Log.d("Streaming Media", "MEDIA_INFO_VIDEO_RENDERING_START");
	    		break;

	    	default:
	    		state = State.ERROR;
	    		break;
		    }
		  	switch (extra) {
		  	case MediaPlayer.MEDIA_ERROR_IO:
		  		Log.d("Streaming Media", "MEDIA_ERROR_IO");
		  		break;
		  	case MediaPlayer.MEDIA_ERROR_MALFORMED:
		  		Log.d("Streaming Media", "MEDIA_ERROR_MALFORMED");
		  		break;	  		
		  	case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
	    		Log.d("Streaming Media", "MEDIA_ERROR_TIMED_OUT");
	    		break;
	    	case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
	    		Log.d("Streaming Media", "MEDIA_ERROR_UNSUPPORTED");
	    		break;
	    	case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
	    		Log.d("Streaming Media", "MEDIA_INFO_BAD_INTERLEAVING");
	    		break;
	    	case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	    		Log.d("Streaming Media", "MEDIA_INFO_BUFFERING_END");
	    		break;
	    	case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
	    		Log.d("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
	    		break;
	    	case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
	    		Log.d("Streaming Media", "MEDIA_INFO_NOT_SEEKABLE");
	    		break;
	    	case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	    		Log.d("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
	    		break;
	    	case MediaPlayer.MEDIA_INFO_UNKNOWN:
	    		Log.d("Streaming Media", "MEDIA_INFO_UNKNOWN");
	    		break;
	    	case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
	    		Log.d("Streaming Media", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
	    		break;
		  			    	
		  	}

            state = State.ERROR;
		}

    	NativeManagedCallback(playerId, Events.ERROR.getValue());
        return false;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (this){
			frameAvailable = true;
		}		
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("MPMP","onPrepared:");
		synchronized (this)
		{
			duration = mediaPlayer.getDuration();
			// Passes the stored flag to the prepared player, so a loop setting made before or
			// during loading takes effect.
			SetLooping(looping);

			Log.i("MPMP",String.format("onPrepared.GetDuration:%f",duration));
			state = State.PREPARED;
		}
        if (autoPlay) Play();

		NativeManagedCallback(playerId, Events.LOADED.getValue());

		
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Log.i("MPMP","onSurfaceTextureAvailable");
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
		
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		Log.i("MPMP","onSurfaceTextureUpdated");
		
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
		Log.i("MPMP","onVideoSizeChanged:"+ width + ":"+ height);
        synchronized (this)
        {
            if (videoWidth != width || videoHeight != height)
            {
                videoWidth = width;
                videoHeight = height;
                NativeManagedCallback(playerId, Events.TEXTURE_CHANGED.getValue());
            }
            
            videoWidth = width;
            videoHeight = height;
        }
	}


}

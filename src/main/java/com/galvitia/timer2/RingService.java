/*
 * Plays the alarm sound when a countdown ends and stops it when the service is destroyed.
 * onStartCommand starts ringing once per instance. startRinging saves the alarm-stream volume, may
 * raise it, and starts a MediaPlayer that either loops or reaches its end and calls onCompletion,
 * which releases the player and stops the service. onDestroy restores the volume, records where a
 * still-playing sound was cut off, and releases the wake lock taken by TimeoutReceiver. A
 * one-permit semaphore keeps player setup, completion and teardown from overlapping, and
 * mediaPlayerReleased tells onDestroy that the player is already gone.
 */
package com.galvitia.timer2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class RingService extends Service implements MediaPlayer.OnCompletionListener {
    
    private static final String TAG = "RingService";
    private MediaPlayer mediaPlayer;
    /**
     * A value of -1 means the volume was never read, so onDestroy leaves the stream as it is.
     */
    private int previousStreamVolume = -1;	
    /**
     * Counts starts on this instance; it goes above zero on the first start and back down in
     * onDestroy.
     */
    private Integer instanceCount = 0;
    private final int NUM_MEDIAPLAYERS = 1;
    
    private Semaphore mediaPlayerSemaphore = new Semaphore(NUM_MEDIAPLAYERS);
    
    private boolean mediaPlayerReleased;
    
    public RingService() {
    	mediaPlayerReleased = false;
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeat start on a service that is already ringing is ignored, so no second player is
		// created.
		if (wasAlreadyRunning()) 
		{
			return START_NOT_STICKY;
		}
		
		Log.d(TAG, "Service started.");
		instanceCount++;
		startRinging();
		return START_STICKY;
	}
	
	protected boolean wasAlreadyRunning() {
		return (instanceCount > 0);
	}
	
	private void startRinging() {
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String soundResourceChoice = settings.getString("pref_ring_sound", "one");
		int ringSoundResource = MainActivity.getSoundResourceFromPrefChoice(soundResourceChoice);
		// Only these two sounds repeat; any other plays once, and then onCompletion stops the
		// service.
		boolean loop =
				(ringSoundResource == R.raw.alarm_continuous || ringSoundResource == R.raw.alarm_intervals);
        boolean volumeHigh = settings.getBoolean("volume_high", false);
        Log.d(TAG, "Volume high: " + volumeHigh);
        float volume = (volumeHigh) ? MainActivity.VOLUME_HIGH : MainActivity.VOLUME_LOW;
		
        try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			previousStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			
			if (MainActivity.includesVolumeButton()) {
				// Scales the stream's maximum by the volume factor and truncates: a maximum of 7
				// with a factor of 0.5 gives 3.
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 
						(int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume), 0);
			}
			
			// Held from creation until the listener is set, so onDestroy and onCompletion never
			// see a half-built player.
			mediaPlayerSemaphore.acquire();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setLooping(loop);
			try {
				mediaPlayer.setDataSource(
						this, Uri.parse("android.resource://com.galvitia.timer2/" + ringSoundResource));
				
				mediaPlayer.prepare();
				
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("FAILED.");
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayerSemaphore.release();
		} catch (InterruptedException e) { /* Interrupted; don't ring. */ }

	}
	
    @Override
    public IBinder onBind(Intent intent) {
    	Log.d(TAG, "Binding requested.");
        // We don't provide binding, so return null
        return null;
    }
    
    @Override
    public void onDestroy() {
    	// Puts the alarm stream back to the level read in startRinging.
    	if (MainActivity.includesVolumeButton() && previousStreamVolume >= 0) {
    		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, previousStreamVolume, 0);
		}
    	    	
    	boolean acquired = false;
    	while (!acquired) {
    		try {
    			mediaPlayerSemaphore.acquire();
    			
    			// Checking the flag first avoids calling isPlaying on a player that onCompletion
    			// has already released.
    			if (!mediaPlayerReleased && mediaPlayer != null && mediaPlayer.isPlaying()) {
    				// This will handle being stopped manually when an alarm was rung.
    				Log.d(TAG, "Service was in mid-ring.");
    				int playbackPosition = mediaPlayer.getCurrentPosition();
    				mediaPlayer.stop();
    				long playbackHaltTime = SystemClock.elapsedRealtime();
    				// Saved under the MainActivity preferences are the playback offset in
    				// milliseconds and the elapsed-real-time moment it stopped.
    				SharedPreferences.Editor editor = getSharedPreferences("MainActivity", MODE_PRIVATE).edit();
    				editor.putInt("playbackPosition", playbackPosition);
    				editor.putLong("playbackHaltTime", playbackHaltTime);
    				editor.commit();
    				Log.d(TAG, "RINGING STOPPED.");
    				mediaPlayer.release();
    			}
    			mediaPlayerSemaphore.release();
    			acquired = true;
    		} catch (InterruptedException e) { /* Keep trying. */ }
    	}
    	
		instanceCount--;
    	Log.d(TAG, "Service destroyed.");
    	
    	// Ends the partial wake lock taken by TimeoutReceiver, so the device can sleep again.
    	if (TimeoutReceiver.wakeLock != null && TimeoutReceiver.wakeLock.isHeld()) {
    		TimeoutReceiver.wakeLock.release();
    	}
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
    	try {
    		mediaPlayerSemaphore.acquire();
    		// Set before release so that the onDestroy brought on by stopSelf skips the finished
    		// player.
    		mediaPlayerReleased = true;
    	   	mp.release();
    		stopSelf();
    		mediaPlayerSemaphore.release();
    	} catch (InterruptedException e) { /* Interrupted; leave the player as it is. */ }

    }

}

/*
 * Plays short effects through a shared SoundPool, and one music track plus one ambient loop
 * through MediaPlayers, as a singleton created by initialize. loadSounds and loadMusic fill the
 * name-keyed tables that the play calls look up, so they must run first. Music volume follows
 * state flags that change only inside updateMusicFade, so the caller must invoke it repeatedly;
 * each call moves one ramp one step. pauseMusic or pauseAll pairs with resumeMusic or resumeAll
 * through a flag that records whether the ambient loop was paused. release frees the pool and
 * players and drops the singleton.
 */
package com.bratevia.game.sound;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.bratevia.game.engine.event.Listener;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.script.config.data.FileRefData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class SoundEngine implements Listener {

	private static SoundEngine instance = null;

	/**
	 * Static, and replaced on every initialize call even when the engine already exists, so all
	 * asset files are opened through the latest application.
	 */
	private static Application app = null;
	/**
	 * The pool and music player are static and recreated only by the constructor, so an engine
	 * built after release gets fresh ones.
	 */
	private static SoundPool soundPool = null;
	private static MediaPlayer musicPlayer = null;
	private MediaPlayer ambientPlayer;
	private boolean soundEnabled;
	private boolean musicEnabled;
	/**
	 * Holds the last stream id started per sound name; playing a name again overwrites it, so
	 * stopSound and pauseAll reach only the newest stream of each name.
	 */
	private HashMap<String, Integer> playingStreams;	
	private ArrayList<FileRefData> soundList;
	private ArrayList<FileRefData> musicList;
	/**
	 * Maps a sound name to its SoundPool sound id; filled by loadSounds and not cleared before
	 * release.
	 */
	private HashMap<String, Integer> soundIds;	
	private HashMap<String, FileRefData> musicMap;
	/**
	 * fadingIn with musicVolume, loweringVolume with loweredVolume, resetFlag with fadeInVolume,
	 * and fadingOut with fadeOutVolume each form one ramp stepped by updateMusicFade.
	 */
	private boolean fadingIn;
	private boolean fadingOut;
	private boolean resetFlag;
	private String currentMusic;
	private float fadeInVolume;
	private float fadeOutVolume;
	private float loweredVolume;
	private float musicVolume;
	/**
	 * A request made during a fade-out, which updateMusicFade starts once that fade ends.
	 */
	private boolean pendingMusic;
	private String pendingName;
	private boolean pendingLoop;
	private boolean loweringVolume;
	private boolean musicLooping;
	
	public static SoundEngine getInstance() throws GameException {
		if (instance == null) {
			throw new GameException("SoundEngine.getInstance", "SoundEngine not initialized");
		}
		return instance;
	}

	public static boolean initialize(Application app) {
		SoundEngine.app = app;
		
		if (instance == null) {
			Log.d("SoundEngine", "new SoundEngine");
			
			instance = new SoundEngine();
		}
		
		return true;
	}

	/**
	 * The pool plays at most five effects at once. fadeInVolume starts at 1.0 with resetFlag set,
	 * so after a fade-in the first idle updateMusicFade call sets full volume and clears the flag.
	 */
	private SoundEngine() {
		SoundEngine.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
		SoundEngine.musicPlayer = new MediaPlayer();
		this.playingStreams = new HashMap<String, Integer>();
		this.ambientPlayer = new MediaPlayer();
		this.soundEnabled = true;
		this.musicEnabled = true;
	    this.soundList = new ArrayList<FileRefData>();
	    this.musicList = new ArrayList<FileRefData>();
	    this.soundIds = new HashMap<String, Integer>();
	    this.musicMap = new HashMap<String, FileRefData>();
		this.loweredVolume = 1.0f;
		this.resetFlag = true;
		this.fadeInVolume = 1.0f;			
	}

	@Override
	public final void onResize(float width, float height) {
		
	}
	
	// Load sounds.
	public final void loadSounds(final ArrayList<FileRefData> soundList) throws IOException {

		// A null or empty list changes nothing. Otherwise soundIds is not cleared, so names from
		// earlier loads stay playable and a repeated name maps to its newest id. An asset that
		// fails to open throws IOException out of the loop, keeping the files already loaded.
		if (soundList != null && soundList.size() != 0) {
		    this.soundList.clear();
			this.soundList.addAll(soundList);
			
			if (this.soundIds != null) {
				for (FileRefData sound : this.soundList) {					
					AssetFileDescriptor afd = app.getAssets().openFd(sound.file);
					int id = soundPool.load(afd, 1);
					afd.close();
					this.soundIds.put(sound.name, Integer.valueOf(id));				
				}
			}
		}
	}
	
	// Load music.
	public final void loadMusic(final ArrayList<FileRefData> musicList) {
		// Only registers names; no file is opened until a track is played. Earlier names stay in
		// musicMap, and a repeated name keeps its last reference.
		if (musicList != null && musicList.size() > 0) {
			this.musicList.clear();
			this.musicList.addAll(musicList);
			if (this.musicMap != null) {
				for (FileRefData music : this.musicList) {
					if (musicPlayer != null) {
						this.musicMap.put(music.name, music);
					}
				}
			}
		}
	}
	
	// Set sound enabled flag.
	public final void setSoundEnabled(boolean enable) {
		this.soundEnabled = enable;
	}
	
	// Set music enabled flag.
	public final void setMusicEnabled(boolean enable) {
		this.musicEnabled = enable;
	}
	
	/**
	 * Returns true for a known name, even when music is disabled or starting fails, unless a
	 * fade-out is running: then the request is queued (and false returned) and played when the
	 * fade ends; only the last queued name is kept.
	 */
	public final boolean playMusic(final String name) {
		boolean music = false;
		// A null or unknown name returns false and changes nothing.
		if (name != null && this.musicMap.get(name) != null) {
			if (this.fadingOut == true) {
				this.pendingMusic = true;
				this.pendingName = name;
				this.pendingLoop = true;
			} else {
				// The running track is stopped before the musicEnabled check, so a call with music
				// off still silences it.
				if (this.currentMusic != null && this.musicMap.get(this.currentMusic) != null && musicPlayer.isPlaying() == true) {
					musicPlayer.stop();
					musicPlayer.reset();
				}
				
				this.musicLooping = true;

				// With music disabled the name is not recorded and nothing starts.
				if(this.musicEnabled == true) {
					this.currentMusic = name;
					// A paused track is still set on the player: reset returns it to idle as well.
					musicPlayer.reset();
					musicPlayer.setLooping(this.musicLooping);
					
					try {
						FileRefData musicRef = this.musicMap.get(this.currentMusic);
						AssetFileDescriptor afd = app.getAssets().openFd(musicRef.file);
					    musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					    afd.close();
						musicPlayer.prepare();
						musicPlayer.start();
						
						// Playback starts at 0.1, and updateMusicFade adds 0.05 per call, reaching
						// 1.0 after about 18 calls.
						this.fadingIn = true;
						this.musicVolume = 0.1f;
						musicPlayer.setVolume(this.musicVolume, this.musicVolume);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				music = true;
			}
		}		
		return music;
	}
	
	public final boolean stopSound(String name) {
		// Returns true in every case; with sound disabled nothing is stopped.
		if (this.soundEnabled == true && this.soundIds.get(name) != null) {
			if (this.playingStreams.get(name) != null) {
				int streamId = this.playingStreams.get(name).intValue();
				soundPool.stop(streamId);
			}			
		}
		return true;
	}
	
	public final boolean playSound(String name) {
		if(this.soundEnabled == true && this.soundIds.get(name) != null) {
			int id = this.soundIds.get(name).intValue();			
			// Full volume on both channels, priority 100, loop 0 for a single play, rate 1.0; the
			// stream id is stored whatever the pool returned.
			int streamId = soundPool.play(id, 1.0f, 1.0f, 100, 0, 1.0f);
			this.playingStreams.put(name, Integer.valueOf(streamId));
		}		
		return true;
	}
	
	public final void lowerMusicVolume() {
		// Each call restarts this ramp from 1.0. It drops by 0.05 per update to a floor of 0.4,
		// which takes about 12 calls, and it waits while a fade-in is running.
		this.loweredVolume = 1.0f;
		this.loweringVolume = true;
	}
	
	/**
	 * Each call runs at most one of fade-in, lowering ramp and reset ramp, in that priority; a
	 * fade-out step is applied on top. Nothing changes while music is not playing, so pausing
	 * freezes the fades.
	 */
	public final void updateMusicFade() {
		if (this.currentMusic != null && this.musicMap.get(this.currentMusic) != null && musicPlayer != null) {
			if (musicPlayer.isPlaying() == true) {
				// fade in
				if (this.fadingIn == true) {
					this.musicVolume += 0.05f;   
					
					if (this.musicVolume >= 1.0f) {
						this.musicVolume = 1.0f;              
						this.fadingIn = false;
					} 
					
					musicPlayer.setVolume(this.musicVolume, this.musicVolume);
				} else if (this.loweringVolume == true) {
					// After the ramp ends, loweredVolume stays at 0.4, and fadeOutMusic later
					// starts its fade from that level.
					this.loweredVolume -= 0.05f;
					if (this.loweredVolume <= 0.4f) {
						this.loweredVolume = 0.4f;
						this.loweringVolume = false;
					} 
					
					musicPlayer.setVolume(this.loweredVolume, this.loweredVolume);
				} else if (this.resetFlag == true) {
					// Because fadeInVolume is set to 1.0, the first step clamps and ends this ramp
					// at once, so a single call restores full volume.
					this.fadeInVolume += 0.05f;
					if (this.fadeInVolume >= 1.0f) {
						this.fadeInVolume = 1.0f;              
						this.resetFlag = false;
					}
					
					musicPlayer.setVolume(this.fadeInVolume, this.fadeInVolume);
				}           
				
				// fade out
				if (this.fadingOut == true) {
					// Example: from 1.0, about 30 steps of 0.03 reach the 0.1 floor; from a
					// lowered 0.4, about 10 steps do.
					this.fadeOutVolume -= 0.03f;    
					if (this.fadeOutVolume <= 0.1f) {
						this.fadeOutVolume = 0.1f;              
						this.fadingOut = false;

						// currentMusic keeps its name after this stop unless a queued request
						// replaces it.
						musicPlayer.stop();
						musicPlayer.reset();
						
						if (this.pendingMusic == true) {
							this.pendingMusic = false;
							// play music
							if (this.currentMusic != null && this.musicMap.get(this.currentMusic) != null && musicPlayer.isPlaying() == true) {
								musicPlayer.stop();
								musicPlayer.reset();								
							}
							
							// Looping is always on here, because playMusic stores pendingLoop as
							// true. With music disabled the queued name still becomes
							// currentMusic, but nothing starts.
							this.musicLooping = this.pendingLoop;
							this.currentMusic = this.pendingName;
							
							if(this.musicEnabled == true) {
								musicPlayer.setLooping(this.musicLooping);
								
								try {
									FileRefData musicRef = this.musicMap.get(this.currentMusic);
									AssetFileDescriptor afd = app.getAssets().openFd(musicRef.file);
								    musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
								    afd.close();
									musicPlayer.prepare();
									musicPlayer.start();

									this.fadingIn = true;
									this.musicVolume = 0.1f;
									musicPlayer.setVolume(this.musicVolume, this.musicVolume);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						musicPlayer.setVolume(this.fadeOutVolume, this.fadeOutVolume);
					}
				}
			}
		} 
	}
	
	/**
	 * Names come from musicMap, so ambient files must be registered by loadMusic. The player is
	 * not reset here and must be idle, either new or reset by stopAmbient. Otherwise, or for an
	 * unknown name, the exception is printed and nothing plays. musicEnabled is not checked.
	 */
	public final void playAmbient(final String name) {
		this.ambientPlayer.setLooping(true);
		
		try{
			FileRefData musicRef = this.musicMap.get(name);
			AssetFileDescriptor afd = app.getAssets().openFd(musicRef.file);
			this.ambientPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			this.ambientPlayer.prepare();
			this.ambientPlayer.start();
			this.ambientPlayer.setVolume(1f, 1f);
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	// Fade out music.
	public final void fadeOutMusic() {
		// Only a known track that is playing starts a fade. A loweredVolume strictly between 0 and
		// 1, such as the 0.4 left by a finished lowering, becomes the starting level; otherwise
		// the fade starts at 1.0.
		if (this.currentMusic != null && this.musicMap.get(this.currentMusic) != null) {
			if (musicPlayer.isPlaying() == true) {
				this.fadingOut = true;
				
				if (this.loweredVolume < 1.0f && this.loweredVolume > 0.0f) {
					this.fadeOutVolume = this.loweredVolume;
				} else {
					this.fadeOutVolume = 1.0f;
				}
			}
		}
	}
	
	// Reset fade in effect.
	public final void resetFadeIn() {
		this.resetFlag = true;
		this.fadeInVolume = 1.0f;
	}
	
	// Stop ambient.
	public final void stopAmbient() {
		// A paused ambient loop is neither stopped nor reset here.
		if (this.ambientPlayer.isPlaying() == true) {
			this.ambientPlayer.stop();
			this.ambientPlayer.reset();
		}
	}
	
	// Release resources.
	public final void release() {
		// The two name tables are set to null afterwards, so this object must not be used again;
		// initialize then builds a new engine.
		soundPool.release();
		musicPlayer.pause();
		musicPlayer.stop();
		musicPlayer.release();
		
		this.ambientPlayer.pause();
		this.ambientPlayer.stop();
		this.ambientPlayer.release();
		
		this.soundIds.clear();
		this.soundIds = null;
		this.musicMap.clear();
		this.musicMap = null;
		
		instance = null;
	}
	
	// Pause sounds.
	public final void pauseAll() {
		if (this.currentMusic != null && this.musicMap.get(this.currentMusic) != null && musicPlayer.isPlaying() == true) {
			musicPlayer.pause();			
		}
		if (this.ambientPlayer.isPlaying() == true) {
			this.ambientPlayer.pause();			
			this.ambientPausedByMusic = true;
		}
		// Effects are stopped, not paused, so resumeAll does not bring them back, and
		// playingStreams keeps the old ids.
		for(int streamId : this.playingStreams.values()) {
			soundPool.stop(streamId);
		}
	}
	
	// Resume sounds.
	public final void resumeAll() {		
		if (this.currentMusic != null && musicPlayer != null && this.musicMap.get(this.currentMusic) != null && musicPlayer.isPlaying() == false && this.musicEnabled == true) {
			try{
				musicPlayer.start();				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		// The flag is cleared only inside this branch, so with music disabled the ambient loop
		// stays marked and a later resume can still restart it.
		if (this.ambientPausedByMusic && ambientPlayer != null && this.ambientPlayer.isPlaying() == false && this.musicEnabled == true) {
			try{
				this.ambientPlayer.start();				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			this.ambientPausedByMusic = false;
		}
	}
	
	// Pause the music and the ambient loop (sound effects go on).
	public final void pauseMusic() {
		// Pauses the player without the currentMusic check that pauseAll makes.
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			musicPlayer.pause();
		}
		if (this.ambientPlayer != null && this.ambientPlayer.isPlaying()) {
			this.ambientPlayer.pause();
			this.ambientPausedByMusic = true;
		}
	}

	// Resume the music, and the ambient loop if pauseMusic paused it.
	public final void resumeMusic() {
		if (this.currentMusic != null && musicPlayer != null && this.musicMap.get(this.currentMusic) != null && !musicPlayer.isPlaying() && this.musicEnabled) {
			try {
				musicPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		if (this.ambientPausedByMusic && this.ambientPlayer != null && !this.ambientPlayer.isPlaying() && this.musicEnabled) {
			try {
				this.ambientPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		// Cleared whether or not the ambient loop was restarted.
		this.ambientPausedByMusic = false;
	}

	/** Set when pauseMusic or pauseAll paused a playing ambient loop, so resumeMusic and resumeAll start only that one again. */
	private boolean ambientPausedByMusic = false;

	// Get current music's name.
	public final String getCurrentMusic() {
		// Null until a track is chosen; the name is kept after a fade-out stops the track.
		return this.currentMusic;
	}
}

/*
 * Plays short named sound effects through one SoundPool, at the music stream's volume as read on
 * construction. Names are registered with addSound. loadSounds then loads each into a new pool and
 * replaces the stored resource id with the pool's sound id, so play must be called after
 * loadSounds. play ignores unknown names and does nothing after release.
 */
package com.dm.ants;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dm.ant.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/***
 * 音乐管理器
 * 
 **/
public final class SoundManager {

	/***************************************** 定义变量、常量 *************************************/

	private Context context;// 上下文

	private int maxStreams;// 最大数量

	private float volume;// 音量

	private SoundPool soundPool = null;// 声音池

	private HashMap<String, Integer> soundIds = null;// 声音名称与声音ID

	/***************************************** 相关函数 *******************************************/

	public SoundManager(Context context) {

		this.context = context;
		this.maxStreams = 3;
		AudioManager audioMgr = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
		// The volume is a fraction of the maximum, so level 7 of 15 gives about 0.47. It is read
		// only once, here.
		this.volume = (float) (audioMgr
				.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioMgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		this.soundIds = new HashMap<String, Integer>();

	}// end SoundManager(Context context){}

	public final void loadSounds() {
		Iterator<Map.Entry<String, Integer>> iterator = this.soundIds.entrySet().iterator();
		while (true) {
			if (this.soundPool != null) {
				this.soundPool.release();
			}// end if(this.soundPool != null){}

			// Allows at most three sounds at once; any earlier pool is released first.
			this.soundPool = new SoundPool(this.maxStreams,
					AudioManager.STREAM_MUSIC, 100);
			// load all sounds
			while (iterator.hasNext()) {
				Map.Entry<String, Integer> entry = iterator.next();
				// Replacing the value of an existing key is not a structural change, so the
				// iterator stays valid.
				this.soundIds.put(entry.getKey(), this.soundPool.load(
						this.context, entry.getValue(), 1));
			}// end while(iterator.hasNext()){}
			break;
		}
	}// end loadSounds(){}

	public final void addSound(String name) {
		// Every name maps to the same raw resource.
		this.soundIds.put(name, R.raw.sound_hint);
	}// end addSound(String name){}

	public final void release() {
		// clean up sounds
		if (this.soundIds != null)
			this.soundIds.clear();

		if (this.soundPool != null) {
			this.soundPool.release();
		}// end if(this.soundPool != null){}
		this.soundPool = null;

	}// end release(){}

	public final void play(String sound) {

		if (this.soundPool != null && this.soundIds != null
				&& this.soundIds.get(sound) != null) {
			this.soundPool.play(this.soundIds.get(sound), this.volume,
					this.volume, 1, 0, 1.0F);
		}
	}// end play(String sound){}

}// end class

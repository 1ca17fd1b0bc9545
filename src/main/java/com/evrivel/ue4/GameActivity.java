/*
 * The activity publishes itself in a static slot on creation, builds the three social helpers, and
 * forwards each activity result to all three in a fixed order. Get() returns that slot, so code
 * without a reference can reach the running activity; it stays null until onCreate has run.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity: the engine's native side runs in it and reaches the platform helpers
 * through it.
 */
public class GameActivity extends Activity
{
	public static class Logger
	{
		private final String Tag;

		public Logger(String InTag)
		{
			Tag = InTag;
		}

		public void debug(String Message)
		{
			android.util.Log.d(Tag, Message);
		}
	}

	public static Logger Log = new Logger("UE4");

	private static GameActivity _activity = null;

	public FacebookPlatformHelper PlatformHelperInstance = null;
	public TwitterPlatformHelper TwitterPlatformHelperInstance = null;
	public InstagramPlatformHelper InstagramPlatformHelperInstance = null;

	public static GameActivity Get()
	{
		return _activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_activity = this;

		// The helpers register themselves on this activity
		new FacebookPlatformHelper();
		new TwitterPlatformHelper();
		new InstagramPlatformHelper();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Relies on all three helper fields having been filled during onCreate; each helper gets
		// every result, whatever its request code.
		PlatformHelperInstance.onActivityResult(requestCode, resultCode, data);
		TwitterPlatformHelperInstance.onActivityResult(requestCode, resultCode, data);
		InstagramPlatformHelperInstance.onActivityResult(requestCode, resultCode, data);
	}
}

// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's view). It runs no engine: it takes the
// activity's lifecycle calls, and UnitySendMessage, the reply channel to the game's scripts, prints each message
// as "unity> OBJECT METHOD MESSAGE" and keeps it in MESSAGES for the tests.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	/** Every message sent to the scripts, as {object, method, message}. */
	public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

	private final IUnityPlayerLifecycleEvents mLifecycleEvents;

	public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents)
	{
		super(context);
		if (context instanceof Activity)
			currentActivity = (Activity) context;
		mLifecycleEvents = lifecycleEvents;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		MESSAGES.add(new String[]{gameObject, methodName, message});
		System.out.println("unity> " + gameObject + " " + methodName + " " + message);
	}

	public void newIntent(Intent intent)
	{
	}

	public void quit()
	{
		if (mLifecycleEvents != null)
			mLifecycleEvents.onUnityPlayerQuitted();
	}

	/**
	 * The engine lifecycle calls pause, resume, lowMemory, configurationChanged and
	 * windowFocusChanged do nothing here, while Unity's player passes them on to its engine.
	 */
	public void pause()
	{
	}

	public void resume()
	{
	}

	public void lowMemory()
	{
	}

	public void configurationChanged(Configuration newConfig)
	{
	}

	public void windowFocusChanged(boolean hasFocus)
	{
	}

	public boolean injectEvent(InputEvent event)
	{
		return true;
	}
}

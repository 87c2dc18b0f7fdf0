// Stand-in for Unity's com.unity3d.player.IUnityPlayerLifecycleEvents (the engine's callbacks to its host activity).
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents
{
	void onUnityPlayerUnloaded();

	void onUnityPlayerQuitted();
}

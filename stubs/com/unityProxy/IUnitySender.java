package com.unityProxy;

/**
 * Stand-in for the Unity proxy's interface, which no registry serves: what MainActivity offers
 * the game's scripts for sending a message to Unity.
 */
public interface IUnitySender {

	void CallUnity(String obj, String func, String arg);
}

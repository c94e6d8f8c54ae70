package com.t3.mobile3;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity, which the notifications open.
 */
public class CustomUnityPlayerActivity extends UnityPlayerActivity
{
}

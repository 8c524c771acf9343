/*
 * Stand-in for the cocos2d-x engine's activity. The engine, its renderer and the game's C++ are
 * not part of this project: this activity draws nothing and only gives the engine's GL thread,
 * on which the game's native calls run.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	// the GL thread: one thread of its own, running what it is given one at a time, in order
	private final ExecutorService _glThread = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
	}

	public void runOnGLThread(Runnable runnable) {
		// cocos2d-x queues this on the GL view's render thread; here a daemon executor runs it.
		_glThread.execute(runnable);
	}
}

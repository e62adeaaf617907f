/*
 * Stand-in for libGDX's com.badlogic.gdx.backends.android.AndroidApplication
 * (gdx-backend-android 1.11.0). The Android backend needs a device's GL surface and
 * Android native libraries, which no machine here has. This Activity runs the listener on
 * libGDX's headless backend (gdx-backend-headless 1.11.0, real) instead, with a renderer
 * stand-in: Gdx.gl/Gdx.gl20 are a StandInGL20 (draws nothing, answers as a working GL does)
 * and Gdx.graphics a StandInGraphics reporting the activity's display size. As on a phone,
 * the render loop runs on its own thread, started when the activity first resumes (when a
 * phone creates the GL surface), the listener's pause/resume/dispose run on that thread when
 * the activity pauses, resumes and finishes, and the log goes to android.util.Log.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

public class AndroidApplication extends Activity {
	private static final String TAG = "AndroidApplication";

	/** A handler on the main looper, as libGDX's AndroidApplication has. */
	public Handler handler;
	protected ApplicationListener listener;
	protected HeadlessApplication headless;
	protected StandInGraphics graphics;

	private final Object lifecycle = new Object();
	private AndroidApplicationConfiguration config;
	private boolean resumed = false;
	private boolean paused = false;
	private boolean destroyRequested = false;
	private volatile boolean disposed = false;
	private volatile Throwable renderFailure = null;

	/**
	 * In this stub initialize sets no content view and creates no GL surface; libGDX's
	 * AndroidApplication builds its GLSurfaceView in initialize and makes it the activity's
	 * content.
	 */
	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		this.listener = listener;
		this.config = config;
		this.handler = new Handler(Looper.getMainLooper());
		if (resumed) {
			startRenderingSoon();
		}
	}

	/** The surface appears after the activity has resumed and shown: once the main looper has run. */
	private void startRenderingSoon() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (headless == null && !isFinishing()) {
					startRendering();
				}
			}
		});
	}

	/** As the GL surface is created once the activity shows: the render thread starts, create() first. */
	private void startRendering() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		GL20 gl = StandInGL20.create();
		graphics = new StandInGraphics(metrics.widthPixels, metrics.heightPixels, gl);
		HeadlessApplicationConfiguration headlessConfig = new HeadlessApplicationConfiguration();
		headlessConfig.updatesPerSecond = config.updatesPerSecond;
		headless = new HeadlessApplication(new RenderLoop(gl), headlessConfig);
	}

	public ApplicationListener getApplicationListener() {
		return listener;
	}

	/** The exception that stopped the render thread (as a crash would end the app), or null. */
	public Throwable getRenderFailure() {
		return renderFailure;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (headless != null) {
			runOnRenderThread(new Runnable() {
				@Override
				public void run() {
					pauseListener();
				}
			}, true);
			if (isFinishing()) {
				stopRendering();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (headless == null) {
			if (listener != null) {
				startRenderingSoon();
			}
			return;
		}
		runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lifecycle) {
					if (!paused || destroyRequested) {
						return;
					}
					paused = false;
				}
				listener.resume();
			}
		}, false);
	}

	@Override
	protected void onDestroy() {
		if (headless != null && isFinishing()) {
			stopRendering();
		}
		super.onDestroy();
	}

	private void stopRendering() {
		synchronized (lifecycle) {
			if (destroyRequested) {
				return;
			}
			destroyRequested = true;
		}
		runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				pauseListener();
				headless.exit();
			}
		}, false);
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return disposed;
			}
		});
	}

	private void pauseListener() {
		synchronized (lifecycle) {
			if (paused) {
				return;
			}
			paused = true;
		}
		listener.pause();
	}

	/** Posts to the render thread; with wait, blocks (at most 4 s, as libGDX does) until it ran. */
	private void runOnRenderThread(final Runnable runnable, boolean wait) {
		if (renderFailure != null || disposed) {
			return;
		}
		final boolean[] done = new boolean[1];
		headless.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					synchronized (lifecycle) {
						done[0] = true;
						lifecycle.notifyAll();
					}
				}
			}
		});
		if (wait) {
			waitFor(new Condition() {
				@Override
				public boolean holds() {
					return done[0];
				}
			});
		}
	}

	private interface Condition {
		boolean holds();
	}

	private void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 4000;
		synchronized (lifecycle) {
			while (!condition.holds() && renderFailure == null) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					Log.w(TAG, "render thread did not answer in time");
					return;
				}
				try {
					lifecycle.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private void failed(Throwable t) {
		renderFailure = t;
		Log.e(TAG, "render thread stopped", t);
		synchronized (lifecycle) {
			lifecycle.notifyAll();
		}
	}

	/** What the headless backend runs: the listener, with the renderer stand-in installed. */
	private class RenderLoop implements ApplicationListener {
		private final GL20 gl;

		RenderLoop(GL20 gl) {
			this.gl = gl;
		}

		@Override
		public void create() {
			try {
				Gdx.app.setApplicationLogger(new AndroidLogger());
				Gdx.graphics = graphics;
				Gdx.gl = gl;
				Gdx.gl20 = gl;
				listener.create();
				listener.resize(graphics.getWidth(), graphics.getHeight());
			} catch (Throwable t) {
				failed(t);
				throw t;
			}
		}

		@Override
		public void render() {
			synchronized (lifecycle) {
				if (paused) {
					return;
				}
			}
			try {
				graphics.updateTime();
				graphics.incrementFrameId();
				listener.render();
			} catch (Throwable t) {
				failed(t);
				throw t;
			}
		}

		/**
		 * Size changes from the backend are dropped here, so the listener gets resize only once,
		 * from create, with the display size; libGDX's Android backend passes each surface size
		 * change on to the listener.
		 */
		@Override
		public void resize(int width, int height) {
		}

		@Override
		public void pause() {
			// the activity pauses the listener before the loop ends
		}

		@Override
		public void resume() {
		}

		@Override
		public void dispose() {
			try {
				listener.dispose();
			} finally {
				synchronized (lifecycle) {
					disposed = true;
					lifecycle.notifyAll();
				}
			}
		}
	}

	/** libGDX's AndroidApplicationLogger: Gdx.app.log and friends go to android.util.Log. */
	private static class AndroidLogger implements ApplicationLogger {
		@Override
		public void log(String tag, String message) {
			Log.i(tag, message);
		}

		@Override
		public void log(String tag, String message, Throwable exception) {
			Log.i(tag, message, exception);
		}

		@Override
		public void error(String tag, String message) {
			Log.e(tag, message);
		}

		@Override
		public void error(String tag, String message, Throwable exception) {
			Log.e(tag, message, exception);
		}

		@Override
		public void debug(String tag, String message) {
			Log.d(tag, message);
		}

		@Override
		public void debug(String tag, String message, Throwable exception) {
			Log.d(tag, message, exception);
		}
	}
}

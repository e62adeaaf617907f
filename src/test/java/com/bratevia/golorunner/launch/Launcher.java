/*
 * Runs LauncherSession's single test through JUnitCore, prints each failure's message and trace,
 * and ends the JVM with 0 on success or 1 on failure.
 */
package com.bratevia.golorunner.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the game under Robolectric: runs {@link LauncherSession} through JUnitCore with the
 * terminal as its standard input.
 *
 * mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=com.bratevia.golorunner.launch.Launcher -Drobolectric.usePreinstrumentedJars=false
 */
public final class Launcher {
	private Launcher() {
	}

	public static void main(String[] args) {
		// The RobolectricTestRunner named by @RunWith runs it, so the game starts in a simulated
		// Android; this returns when the session ends.
		Result result = new JUnitCore().run(LauncherSession.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("launcher failed: " + failure.getMessage());
			System.out.println(failure.getTrace());
		}
		System.out.flush();
		// The game's render thread does not end on its own; the session is over.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}

/*
 * Builds the java command line that runs the client in a child JVM and starts that process with
 * the launcher's standard streams. ForkLauncher reuses start for its own command.
 */
package net.runelite.launcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import launcher.Constants;

class JvmLauncher
{
	/**
	 * Starts the client in a new JVM, which shares the launcher's console
	 *
	 * @return true once the process has started
	 */
	static boolean launch(String clientFile, String[] args)
	{
		final List<String> command = new ArrayList<>();
		// Uses the java binary of the JVM running the launcher, so the client runs on the same
		// runtime.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(clientFile);
		// The -D flags must come before the main class; anything after it reaches the client as
		// program arguments.
		for (Map.Entry<String, String> prop : Launcher.getJvmProps().entrySet())
		{
			command.add("-D" + prop.getKey() + "=" + prop.getValue());
		}
		command.add("-XX:ErrorFile=" + Constants.CRASH_FILES.getAbsolutePath());
		command.add(Constants.MAIN_CLASS);
		command.addAll(Arrays.asList(args));
		return start(command);
	}

	static boolean start(List<String> command)
	{
		try
		{
			new ProcessBuilder(command).inheritIO().start();
			// True only means the process started; its exit and output are not watched.
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}

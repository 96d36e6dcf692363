package net.runelite.launcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ForkLauncher
{
	private static String executable()
	{
		// This is empty when the OS does not report the command, and canForkLaunch is then false.
		return ProcessHandle.current().info().command().orElse("");
	}

	/**
	 * @return true when this process is the packaged launcher's executable, not a plain java
	 */
	static boolean canForkLaunch()
	{
		final String name = new File(executable()).getName();
		return name.equals(Launcher.LAUNCHER_EXECUTABLE_NAME_WIN) || name.equals(Launcher.LAUNCHER_EXECUTABLE_NAME_OSX);
	}

	/**
	 * Starts the launcher's executable again in --classpath mode, which runs the client in that process
	 */
	static boolean launch(String clientName, String[] args)
	{
		final List<String> command = new ArrayList<>();
		command.add(executable());
		command.add("--classpath");
		command.add(clientName);
		// The launcher's own arguments follow the client name, e.g. [exe, --classpath,
		// RuneRealm-5.jar, world, 301].
		command.addAll(Arrays.asList(args));
		return JvmLauncher.start(command);
	}
}

package net.runelite.launcher;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import launcher.Constants;

class ReflectionLauncher
{
	/**
	 * Runs the client's main in this process, from a new class loader over the given jars
	 */
	static void launch(List<File> classpath, String[] args) throws Exception
	{
		final URL[] jars = new URL[classpath.size()];
		for (int i = 0; i < jars.length; i++)
		{
			jars[i] = classpath.get(i).toURI().toURL();
		}

		final ClassLoader loader = new URLClassLoader(jars);
		// Client code that loads through the context class loader then finds the client's jars.
		Thread.currentThread().setContextClassLoader(loader);
		final Method main = loader.loadClass(Constants.MAIN_CLASS).getMethod("main", String[].class);
		// The cast passes args as the one parameter instead of spreading it as varargs.
		main.invoke(null, (Object) args);
	}
}

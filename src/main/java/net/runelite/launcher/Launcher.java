/*
 * Starts the launcher and runs its update-and-launch flow. main normalizes the command-line
 * arguments, copies standard error into a log file and loads Windows natives. It then either loads
 * the client in-process from a --classpath argument, or sets JVM system properties and builds a
 * LauncherUI on the Swing event thread. The static start method fetches the manifest, offers a
 * launcher update, downloads the client when it is outdated or corrupted, tidies old clients, then
 * launches the client and exits. start passes on the arguments that main saved in launchArgs, so
 * main must run first.
 */
package net.runelite.launcher;

import java.awt.EventQueue;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import launcher.Constants;
import launcher.Downloader;
import launcher.handler.ClientHandler;
import launcher.handler.LauncherHandler;
import launcher.manifest.ManifestData;
import launcher.manifest.ManifestLoader;
import launcher.ui.FatalErrorDialog;
import launcher.ui.HardwareAccelerationMode;
import launcher.ui.LauncherUI;
import launcher.util.LinkBrowser;
import launcher.util.LogOutputStream;
import launcher.util.OS;

public class Launcher
{
	private static boolean debug = false;
	static final File RUNELITE_DIR = Constants.CACHE_DIR;
	static final String LAUNCHER_EXECUTABLE_NAME_WIN = "RuneRealm.exe";
	static final String LAUNCHER_EXECUTABLE_NAME_OSX = "RuneRealm";


	/**
	 * Insertion-ordered, so properties are applied in the order configureJvmProps adds them;
	 * getJvmProps returns this same map.
	 */
	private static final Map<String, String> jvmProps = new LinkedHashMap<>();
	/**
	 * Holds the normalized arguments stored by main; it stays an empty array until then.
	 */
	private static String[] launchArgs = new String[]{};

	public static String[] parseCustomProtocolArgs(String[] args)
	{
		final String PROTOCOL = "runerealm-jav://";

		if (args == null || args.length < 1 || !args[0].startsWith(PROTOCOL))
		{
			return args;
		}

		String url = args[0];
		url = url.substring(PROTOCOL.length()).trim();

		// The + collapses runs of slashes and spaces, but a leading separator still produces an
		// empty first element, which the filter below removes.
		String[] cmds = url.split("[/ ]+");

		cmds = Arrays.stream(cmds)
				.map(String::trim)
				.filter(arg -> !arg.isEmpty())
				.toArray(String[]::new);

		// The classpath is chosen by the launcher itself, never by a protocol link
		final List<String> filtered = new ArrayList<>();
		for (int i = 0; i < cmds.length; i++)
		{
			String arg = cmds[i];
			if (arg.equals("--classpath"))
			{
				// Also skips the value after a bare --classpath; if it is the last segment, the
				// loop simply ends.
				i++;
				continue;
			}
			if (arg.startsWith("--classpath="))
			{
				continue;
			}
			filtered.add(arg);
		}

		return filtered.toArray(new String[0]);
	}

	/**
	 * Appends "launcher" only when no argument equals it exactly. Otherwise the same array is
	 * returned. For example, ["--debug"] becomes ["--debug","launcher"].
	 */
	public static String[] ensureLauncherArg(String[] args) {
		for (String arg : args) {
			if ("launcher".equals(arg)) {
				return args;
			}
		}

		String[] newArgs = Arrays.copyOf(args, args.length + 1);
		newArgs[args.length] = "launcher";
		return newArgs;
	}

	public static void main(String[] args)
	{
		// With verbose false only standard error is copied to the log; standard output is left
		// unchanged.
		enableLogging(false);

		args = parseCustomProtocolArgs(args);
		args = ensureLauncherArg(args);
		launchArgs = args;

		initDll();

		// Runs after initDll because setBlacklistedDlls is native; if the library did not load,
		// the call's UnsatisfiedLinkError is ignored.
		initDllBlacklist();

		// Protocol links have already lost their classpath options, so only a plain command-line
		// argument can select this mode.
		final String classpathArg = getClasspathArg(args);
		if (classpathArg != null)
		{
			// A classpath was given, so load the client directly from it
			System.out.println("Using launch mode: REFLECT");

			// Parse classpath arg into list of files
			final List<File> classpath = Arrays.stream(classpathArg.split(Pattern.quote(File.pathSeparator)))
					.map(name -> new File(Constants.CACHE_PATH, name))
					.collect(Collectors.toList());

			// Each entry was split on the platform path separator and resolved against
			// Constants.CACHE_PATH; a launch failure is only printed.
			try
			{
				ReflectionLauncher.launch(classpath, launchArgs);
			}
			catch (Exception e)
			{
				System.err.println("error launching client");
				e.printStackTrace();
			}

			// Skips JVM property setup and the launcher UI entirely.
			return;
		}

		// System properties are set here, before the UI is created on the event thread below.
		configureJvmProps();

		if (debug)
		{
			final RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
			System.out.println("Command line arguments: " + String.join(" ", args));
			System.out.println("Java VM arguments: " + String.join(" ", runtime.getInputArguments()));
			System.out.println("Java Environment:");

			Properties p = System.getProperties();
			Enumeration<Object> keys = p.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				String value = (String) p.get(key);
				System.out.println("  " + key + ": " + value);
			}
		}

		// A failure in the LauncherUI constructor is reported in the network error window, and ui
		// then keeps its previous value.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ui = new LauncherUI();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					FatalErrorDialog.showNetErrorWindow("Starting launcher", e);
				}
			}
		});
	}

	private static LauncherUI ui;

	/**
	 * Progress percentages rise from 10 to 90. Every failure opens a FatalErrorDialog and returns
	 * without exiting. System.exit(0) is reached only after the client launches or after an
	 * accepted launcher update.
	 */
	public static void start(LauncherUI ui)
	{
		// Stops before any network access when the permission check returns true.
		if (FilesystemPermissions.check())
		{
			return;
		}

		ui.updateStatus(10, "Fetching manifest");

		ManifestData manifest = ManifestLoader.loadManifest(Constants.MANIFEST_URL);
		if (manifest == null)
		{
			ui.updateStatus(10, "Failed loading manifest");
			FatalErrorDialog.open("Failed loading manifest:");
			return;
		}

		// Runs before every ClientHandler query below.
		ClientHandler.parseClientData(manifest);

		ui.updateStatus(30, "Checking launcher version");

		// Only a strictly newer manifest launcher version prompts. Declining the update continues
		// with the current launcher.
		if (Constants.LAUNCHER_VERSION < manifest.getLauncher())
		{
			ui.updateStatus(30, "Launcher outdated");

			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ui, "Would you like to update the RuneRealm launcher?", "Launcher Update Available", JOptionPane.YES_NO_OPTION))
			{
				// 64-bit Windows downloads and runs the setup executable; other systems only open
				// the download page.
				if (OS.isWin64())
				{
					String file = Constants.CACHE_PATH + "RuneRealmSetup.exe";
					if (!Downloader.download(file, Constants.SETUP_URL))
					{
						FatalErrorDialog.open("Failed downloading launcher, please update manually:\n");
						LinkBrowser.browse(Constants.DOWNLOAD_URL);
						return;
					}

					if (!LauncherHandler.run(file))
					{
						FatalErrorDialog.open("Failed starting launcher, please update manually:\n");
						LinkBrowser.browse(Constants.DOWNLOAD_URL);
						return;
					}
				}
				else
				{
					LinkBrowser.browse(Constants.DOWNLOAD_URL);
				}

				// Exits whether the installer was started or the download page was opened.
				System.exit(0);
				return;
			}
		}

		ui.updateStatus(40, "Checking client version");

		// Either condition downloads CLIENT_URL over the current client file.
		if (ClientHandler.isOutdated() || ClientHandler.isCorrupted(manifest))
		{
			ui.updateStatus(60, "Update available");
			if (!Downloader.download(ClientHandler.getClientFile(), Constants.CLIENT_URL))
			{
				FatalErrorDialog.open("Failed downloading client:");
				return;
			}
		}

		ui.updateStatus(80, "Tidying cache");
		ClientHandler.cleanOldClients(manifest);

		ui.updateStatus(90, "Starting client");

		// Both launchers receive the arguments saved by main, including the appended "launcher".
		if (ForkLauncher.canForkLaunch())
		{
			System.out.println("Using launch mode: FORK");
			if (!ForkLauncher.launch(ClientHandler.getClientName(), launchArgs))
			{
				FatalErrorDialog.open("Failed starting client:");
				return;
			}
		}
		else
		{
			System.out.println("Using launch mode: JVM");
			if (!JvmLauncher.launch(ClientHandler.getClientFile(), launchArgs))
			{
				FatalErrorDialog.open("Failed starting client:");
				return;
			}
		}

		// The launcher process ends once the client has started.
		System.exit(0);
	}

	public static LauncherUI getUI()
	{
		return ui;
	}

	private void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Kept so that getErrors can read back what was written to standard error.
	 */
	private static LogOutputStream teeErr;

	/**
	 * Verbose mode also copies standard output; both streams write into Constants.LOG_FILE as well
	 * as the console.
	 */
	private static void enableLogging(boolean verbose)
	{
		if (verbose)
		{
			LogOutputStream teeOut = new LogOutputStream(Constants.LOG_FILE, System.out);
			PrintStream printOut = new PrintStream(teeOut, true);
			System.setOut(printOut);
		}

		teeErr = new LogOutputStream(Constants.LOG_FILE, System.err);
		PrintStream printErr = new PrintStream(teeErr, true);
		System.setErr(printErr);
	}

	public static String getErrors()
	{
		// Returns an empty string if enableLogging has not run yet.
		return teeErr == null ? "" : teeErr.getLogContents();
	}

	/**
	 * Tests if the current java version is at least 16
	 *
	 * @return true if the feature version is 16 or newer
	 */
	static boolean isJava16()
	{
		return Runtime.version().feature() >= 16;
	}

	/**
	 * Set to true only after System.loadLibrary succeeds in initDll.
	 */
	static boolean nativesLoaded;

	private static void initDll()
	{
		if (OS.getOs() != OS.OSType.Windows)
		{
			return;
		}
		String arch = System.getProperty("os.arch");
		// The library name comes from os.arch, so amd64 loads launcher_amd64; other architectures
		// skip loading.
		if (!Set.of("x86", "amd64", "aarch64").contains(arch))
		{
			System.out.println("System architecture is not supported for launcher natives: " + arch);
			return;
		}
		// Catching Error covers UnsatisfiedLinkError, so a missing library leaves nativesLoaded
		// false instead of stopping startup.
		try
		{
			System.loadLibrary("launcher_" + arch);
			System.out.println("Loaded launcher native launcher_" + arch);
			nativesLoaded = true;
		}
		catch (Error ex)
		{
			System.err.println("Error loading launcher native");
			ex.printStackTrace();
		}
	}

	private static void initDllBlacklist()
	{
		final String blacklistedDlls = System.getProperty("runelite.launcher.blacklistedDlls");
		if (blacklistedDlls == null || blacklistedDlls.isEmpty())
		{
			return;
		}

		// Entries are not trimmed, so "a.dll, b.dll" passes " b.dll" with its leading space.
		final String[] dlls = blacklistedDlls.split(",");

		// Throws UnsatisfiedLinkError when the native is not available, which is ignored
		try
		{
			setBlacklistedDlls(dlls);
		}
		catch (UnsatisfiedLinkError e)
		{
		}
	}

	private static native void setBlacklistedDlls(String[] dlls);
	static native String regQueryString(String path, String value);
	static native boolean regDeleteValue(String path, String value, String expectedValue);
	static native boolean isProcessElevated(long pid);
	static native void setFileACL(String file, String[] permissions);
	static native String getUserSID();
	static native long runas(String exename, String cwd);

	/**
	 * Search the given command line arguments for the "--classpath" argument and return the value
	 *
	 * @return the value or null if not found
	 */
	public static String getClasspathArg(String[] args)
	{
		// Returns the first match in either form, so ["--classpath=a.jar:b.jar"] yields
		// "a.jar:b.jar". A bare --classpath as the last argument matches neither form, so the
		// result is null.
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			// --classpath=value
			if (arg.startsWith("--classpath="))
			{
				return arg.substring("--classpath=".length());
			}

			// --classpath value
			if (arg.equals("--classpath") && i + 1 < args.length)
			{
				return args[i + 1];
			}
		}
		return null;
	}

	public static Map<String, String> getJvmProps()
	{
		return jvmProps;
	}

	/**
	 * The OS default hardware acceleration mode is turned into properties first. The macOS
	 * appearance entry is added after them, and the whole map then becomes system properties.
	 */
	private static void configureJvmProps()
	{
		final HardwareAccelerationMode hardwareAccelMode = HardwareAccelerationMode.defaultMode(OS.getOs());
		jvmProps.putAll(hardwareAccelMode.toParams(OS.getOs()));

		if (OS.getOs() == OS.OSType.MacOS)
		{
			// Follow the system appearance (light/dark)
			jvmProps.put("apple.awt.application.appearance", "system");
		}

		setJvmParams(jvmProps);
	}

	private static void setJvmParams(final Map<String, String> params)
	{
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			System.setProperty(entry.getKey(), entry.getValue());
		}
	}
}

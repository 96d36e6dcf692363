package net.runelite.launcher;

import launcher.ui.FatalErrorDialog;

class FilesystemPermissions
{
	/**
	 * @return true when the launcher must stop, because its cache folder is not a writable folder
	 */
	static boolean check()
	{
		// A missing folder also stops the launcher, since isDirectory is then false. The dialog
		// opens later, on the event thread.
		if (Launcher.RUNELITE_DIR.isDirectory() && Launcher.RUNELITE_DIR.canWrite())
		{
			return false;
		}

		FatalErrorDialog.open("The launcher cannot write to its folder " + Launcher.RUNELITE_DIR.getAbsolutePath()
			+ "\nMake sure that it is a folder that you may write to, then start the launcher again.");
		return true;
	}
}

/*
 * Detects the operating system once, when the class loads, and whether it is 64-bit x86 Windows,
 * then caches both answers. The static block must set DETECTED_OS before it calls parseWin64,
 * because parseWin64 reads that field.
 */
package launcher.util;

public class OS {

    public enum OSType {
        Windows, MacOS, Linux, Other
    }

    private static final OSType DETECTED_OS;
    private static final boolean DETECTED_WIN64;

    static {
        // The name is lower-cased so the substring checks match any capitalisation. A missing
        // property falls back to generic, which becomes Other.
        String os = System.getProperty("os.name", "generic").toLowerCase();
        DETECTED_OS = parseOs(os);
        DETECTED_WIN64 = parseWin64();
    }

    public static OSType getOs() {
        return DETECTED_OS;
    }

    public static boolean isWin64() {
        return DETECTED_WIN64;
    }

    private static OSType parseOs(String os) {
        // Mac is tested before the win check because darwin contains win.
        if (os.contains("mac") || os.contains("darwin")) {
            return OSType.MacOS;
        } else if (os.contains("win")) {
            return OSType.Windows;
        } else if (os.contains("linux")) {
            return OSType.Linux;
        }
        return OSType.Other;
    }

    private static boolean parseWin64() {
        if (DETECTED_OS != OSType.Windows) return false;

        String jvmArch = System.getProperty("sun.arch.data.model");
        // A missing property is null here, and comparing with "64".equals gives false instead of
        // throwing.
        boolean jvmIs64bit = "64".equals(jvmArch);

        // a 32-bit JVM on 64-bit Windows reports the real architecture in PROCESSOR_ARCHITEW6432
        String procArch = System.getenv("PROCESSOR_ARCHITECTURE");
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
        boolean envIndicates64bit = (procArch != null && procArch.contains("64")) ||
                (wow64Arch != null && wow64Arch.contains("64"));

        String osArch = System.getProperty("os.arch");
        // For example, a 32-bit JVM on 64-bit Intel Windows may report os.arch as x86, but a
        // PROCESSOR_ARCHITEW6432 value of AMD64 still makes this true.
        boolean isX86_64 = "amd64".equalsIgnoreCase(osArch) ||
                "x86_64".equalsIgnoreCase(osArch) ||
                "amd64".equalsIgnoreCase(wow64Arch);

        // Needs an x86-64 os.arch or WOW64 reading too, so ARM Windows gives false even on a 64-bit OS.
        return (jvmIs64bit || envIndicates64bit) && isX86_64;
    }
}

/*
 * Picks a default Java2D pipeline for each OS and turns a mode into the sun.java2d system
 * properties that select it. defaultMode gives Windows DIRECT3D, macOS METAL and every other OS
 * OFF. toParams then yields the flags for that choice. The tests compare
 * defaultMode(os).toParams(os) with exact maps, and they check that the client's JVM receives each
 * pair as -Dkey=value.
 */
package launcher.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import launcher.util.OS;

/**
 * The Java2D pipelines the launcher and the client can draw with.
 */
public enum HardwareAccelerationMode {
    OFF, DIRECT3D, METAL;

    public static HardwareAccelerationMode defaultMode(OS.OSType os) {
        switch (os) {
            case Windows:
                return DIRECT3D;
            case MacOS:
                return METAL;
            default:
                return OFF;
        }
    }

    /**
     * The sun.java2d system properties that select this mode on the given OS.
     */
    public Map<String, String> toParams(OS.OSType os) {
        // LinkedHashMap keeps insertion order, so in the OFF case the opengl flag always comes
        // first.
        Map<String, String> params = new LinkedHashMap<>();
        switch (this) {
            case DIRECT3D:
                params.put("sun.java2d.d3d", "true");
                break;
            case METAL:
                params.put("sun.java2d.metal", "true");
                break;
            default:
                params.put("sun.java2d.opengl", "false");
                // OFF disables OpenGL and also the OS's own pipeline. For example, Linux ends with
                // {sun.java2d.opengl=false, sun.java2d.xrender=false}.
                if (os == OS.OSType.Windows) {
                    params.put("sun.java2d.d3d", "false");
                } else if (os == OS.OSType.MacOS) {
                    params.put("sun.java2d.metal", "false");
                } else {
                    params.put("sun.java2d.xrender", "false");
                }
        }
        return params;
    }
}

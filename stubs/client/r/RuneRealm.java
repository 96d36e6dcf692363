/*
 * Stand-in for the RuneRealm game client (Constants.MAIN_CLASS), which is outside this project.
 * It only says that it started, with its arguments and its JVM's input arguments, and returns.
 */
package r;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

public class RuneRealm {

    public static void main(String[] args) {
        System.out.println("RuneRealm client started with arguments " + Arrays.toString(args)
                + " in a JVM started with " + ManagementFactory.getRuntimeMXBean().getInputArguments());
    }
}

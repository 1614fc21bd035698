package com.my.ldnpy;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program under Robolectric (mvn -B test-compile exec:java) and writes each screen it
 * shows under target/screens.
 */
public class Start {
    /**
     * Runs StartRun alone through JUnit and prints each failure's trace.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The path is printed either way, since screens written before a failure stay on disk.
        System.out.println((result.wasSuccessful() ? "Screens written to " : "Start failed; screens so far in ")
                + AppDriver.SCREENS.getAbsolutePath());
        // Exit status 0 on success and 1 on failure, so a build step can tell.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

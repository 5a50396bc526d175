package com.telraren.eitvplay.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's main class: runs LaunchApp and exits, since Robolectric leaves threads behind.
 */
public class RunApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 1 on any failure, so the start command can tell.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

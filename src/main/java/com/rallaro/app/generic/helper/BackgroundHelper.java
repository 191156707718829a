/*
 * Runs each given Runnable on its own newly started thread.
 */
package com.rallaro.app.generic.helper;

public class BackgroundHelper {
    public static void Execute(Runnable runnable) {
        new Thread(runnable).start();
    }
}

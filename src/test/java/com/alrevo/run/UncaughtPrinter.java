package com.alrevo.run;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener. Before the first test it gives a background thread's uncaught exception the JVM's own answer:
 * the trace is printed and that thread ends. The crash reporter each test's application starts then hands such an
 * exception on to it, where it would otherwise end the whole test JVM (as a request left over from one test can fail
 * while the next one is set up).
 */
public class UncaughtPrinter extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        });
    }
}

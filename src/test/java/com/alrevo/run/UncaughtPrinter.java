package com.alrevo.run;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener. Before the first test, and again after each test, it gives a background thread's uncaught
 * exception the JVM's own answer: the trace is printed and that thread ends. The app's analytics and crash reporters put
 * themselves in front of that handler when the first test's application starts them. The crash reporter then ends the
 * whole test JVM when it finds no handler to hand on to, or when the exception comes from a thread named as the one it
 * last saw fail, as two requests left over from earlier tests can on like-named OkHttp threads. Set again after each
 * test, this handler keeps both out of the way for the rest of the run.
 */
public class UncaughtPrinter extends RunListener {
    private static final Thread.UncaughtExceptionHandler PRINT = (thread, e) -> {
        System.err.print("Exception in thread \"" + thread.getName() + "\" ");
        e.printStackTrace();
    };

    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(PRINT);
    }

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(PRINT);
    }
}

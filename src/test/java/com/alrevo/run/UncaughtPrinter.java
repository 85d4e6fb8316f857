package com.alrevo.run;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener. Before the first test, and again after each test, it gives a background thread's uncaught
 * exception the JVM's own answer: the trace is printed and that thread ends. The crash reporter each test's application
 * starts hands an exception on to the handler it found, but ends the whole test JVM when none was set, or when the
 * exception comes from a thread named as the one it last saw fail: two requests left over from earlier tests can fail
 * on like-named OkHttp threads while a later test is set up. Once the reporter has taken the JVM's handler ten times,
 * it takes it no more, and the rest of the run keeps this one.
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

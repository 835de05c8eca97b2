/*
 * Robolectric shadow of android.os.Process whose myPid returns a settable static pid, which
 * defaults to the JVM's own.
 */
package com.miribex.screenlocker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Plays the device's part for ScreenLockerApplication: the app's pid is the JVM's own, whose
 * /proc/<pid>/cmdline starts with the package name (surefire's JVM is src/test/jvm/bin/java),
 * unless a test points it at a process named as another of the app's processes.
 */
@Implements(android.os.Process.class)
public class DeviceProcessShadow extends ShadowProcess {
    /**
     * Static and shared by every test in the JVM, so a test that changes it must restore it.
     */
    static long pid = ProcessHandle.current().pid();

    @Implementation
    protected static int myPid() {
        return (int) pid;
    }
}

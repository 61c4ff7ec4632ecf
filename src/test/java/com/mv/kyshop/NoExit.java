/*
 * Runs code under a temporary security manager that turns System.exit into an exception carrying
 * the status, returns that status, and always puts the previous manager back in a finally block.
 */
package com.mv.kyshop;

import java.security.Permission;

/** Runs code that leaves the app with System.exit, and answers the exit status instead of leaving. */
public final class NoExit {
    private NoExit() {
    }

    /**
     * Because this is a SecurityException, it leaves System.exit the way a refused exit would, and
     * status catches it to read the code.
     */
    static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @SuppressWarnings("removal")
    public static int status(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            // All other permission checks pass, so both the code being run and the later restore
            // of the previous manager proceed unhindered.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            code.run();
            // Reached only when the code returns without exiting; this error is not an ExitCalled,
            // so it passes through the catch.
            throw new AssertionError("the app did not leave");
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}

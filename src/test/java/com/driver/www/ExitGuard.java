/*
 * Runs an action under a temporary SecurityManager whose checkExit throws, so a System.exit inside
 * the action comes back here as true instead of ending the JVM. Every other permission check
 * passes, and the previous manager is always put back.
 */
package com.driver.www;

import java.security.Permission;

/**
 * MyApplication.systemExit ends with System.exit, which would end the test JVM: this stops it
 * there and tells whether it was reached.
 */
public final class ExitGuard {
    /**
     * Private, so the catch below matches only exits raised by this guard's manager, never a
     * SecurityException thrown by the action itself.
     */
    private static final class Exit extends SecurityException {
    }

    /** Runs the action; true when it called System.exit. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            action.run();
            return false;
        } catch (Exit e) {
            return true;
        } finally {
            // Restored in finally, so later tests run under the old manager even when the action
            // throws something else.
            System.setSecurityManager(before);
        }
    }
}

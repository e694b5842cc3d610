/*
 * Stand-in for the end of the app's process in tests: while it holds, System.exit records its status
 * and throws instead of ending the JVM that runs the tests.
 */
package stubs;

import java.security.Permission;

public class ProcessExit extends SecurityManager {

    public int status = -1;

    public static ProcessExit trap() {
        ProcessExit exit = new ProcessExit();
        System.setSecurityManager(exit);
        return exit;
    }

    public void release() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkExit(int status) {
        this.status = status;
        throw new SecurityException("process ended with " + status);
    }

    @Override
    public void checkPermission(Permission perm) {
    }
}

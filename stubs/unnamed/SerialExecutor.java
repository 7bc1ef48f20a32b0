// Stand-in for the ad SDK's serial executor: one task at a time, on the caller's thread.
package unnamed;

public final class SerialExecutor {
    public synchronized void execute(Runnable task) {
        task.run();
    }
}

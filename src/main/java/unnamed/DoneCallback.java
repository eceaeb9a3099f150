/*
 * A single no-argument notice that some piece of work has completed.
 */
package unnamed;

public interface DoneCallback {
    void onDone();
}

/*
 * Three hooks that LoadingTask calls in order around one load.
 */
package unnamed;

/**
 * Steps of a LoadingTask: onStart and onFinish run on the main thread, onLoad in the background.
 */
public interface LoadingListener {
    void onStart();

    void onLoad();

    void onFinish();
}

/*
 * The receiver that AudioEffectCache stores; it has one method for each player event.
 */
package unnamed;

/**
 * Events of the playback service, delivered on the main thread to the registered screen.
 */
public interface PlayerCallback {
    void onPreparing();

    void onPrepared();

    void onPlayStateChanged(boolean isPlaying);

    void onPlayError();

    /** @param time the playing position in ms */
    void onProgressChanged(int time);

    void onStopped();

    /** Shuffle or repeat changed. */
    void onModeChanged();
}

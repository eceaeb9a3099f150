/*
 * Adapts a LoadingListener to AsyncTask, so callers supply three plain steps instead of
 * subclassing. The listener is fixed at construction.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * Runs a LoadingListener: onStart before, onLoad in the background, onFinish after. A cancelled
 * task never reaches onFinish.
 */
public class LoadingTask extends AsyncTask<Void, Void, Void> {

    private final LoadingListener listener;

    public LoadingTask(LoadingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        listener.onLoad();
        // Nothing is handed back; any result has to travel through the listener's own state.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onFinish();
    }
}

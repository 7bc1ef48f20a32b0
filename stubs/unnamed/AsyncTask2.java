// Stand-in for the ad SDK's background task: work on a new thread, result on the main looper.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTask2 {
    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    public final void execute(Void... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}

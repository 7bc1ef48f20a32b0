/*
 * Copies the bundled dictionary database out of the assets on a background AsyncTask and reports
 * the outcome through Callback on the UI thread. load starts the task, and install skips the copy
 * when the file already exists, so an existing database is left untouched. The task's String
 * result carries the outcome: null means success, and anything else is passed to onError.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the dictionary shipped as the "kamus.db" asset as the app's database, when that file is
 * absent. The copy runs in the background and the callback is told on the UI thread.
 */
public class DatabaseLoader {
    private final Context context;
    private final Callback callback;

    public DatabaseLoader(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void load() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    install();
                    return null;
                } catch (IOException e) {
                    // String.valueOf turns a null message into "null", so a failure never looks
                    // like the null that means success.
                    return String.valueOf(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        }.execute();
    }

    private void install() throws IOException {
        File database = context.getDatabasePath("kamus.db");
        if (database.exists()) {
            return;
        }
        File folder = database.getParentFile();
        // mkdirs fails when a plain file occupies the folder's path, and that failure becomes the
        // reported error.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        InputStream in = context.getAssets().open("kamus.db");
        OutputStream out = new FileOutputStream(database);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public interface Callback {
        void onSuccess();

        void onError(String message);
    }
}

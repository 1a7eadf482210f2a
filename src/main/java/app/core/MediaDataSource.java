/*
 * Contract for a media source: opened with a MediaSpec, read into byte buffers, reporting its Uri,
 * then closed.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;

public interface MediaDataSource {
    void close() throws IOException;

    Uri getUri();

    long open(MediaSpec spec);

    int read(byte[] buffer, int offset, int length);
}

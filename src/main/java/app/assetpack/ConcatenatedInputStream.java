/*
 * Presents the files of an enumeration as one continuous byte stream, opening each file only when
 * the previous one is exhausted. Both read methods advance through openNextStream until current
 * becomes null, after which they return -1.
 */
package app.assetpack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Objects;

public final class ConcatenatedInputStream extends InputStream {

    public final Enumeration<File> files;
    public InputStream current;

    public ConcatenatedInputStream(Enumeration<File> files) throws IOException {
        this.files = files;
        openNextStream();
    }

    @Override
    public final void close() throws IOException {
        super.close();
        if (current != null) {
            current.close();
            current = null;
        }
    }

    public final void openNextStream() throws IOException {
        if (current != null) {
            current.close();
        }
        // The previous file is closed first, so at most one file is open at a time; null marks
        // that every file has been consumed.
        current = files.hasMoreElements() ? new FileInputStream(files.nextElement()) : null;
    }

    @Override
    public final int read() throws IOException {
        int c = -1;
        while (current != null) {
            c = current.read();
            if (c != -1) {
                break;
            }
            // An exhausted file is replaced and the loop retries, so empty files are skipped
            // silently.
            openNextStream();
        }
        return c;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int bytesRead = -1;
        if (current != null) {
            Objects.requireNonNull(buffer);
            if (offset >= 0 && length >= 0 && length <= buffer.length - offset) {
                // A zero-length request returns 0 without touching any file, but only while some
                // file remains open.
                if (length != 0) {
                    do {
                        bytesRead = current.read(buffer, offset, length);
                        if (bytesRead > 0) {
                            return bytesRead;
                        }
                        openNextStream();
                    } while (current != null);
                    // Reached only after every remaining file gave no bytes.
                    bytesRead = -1;
                } else {
                    bytesRead = 0;
                }
            } else {
                throw new IndexOutOfBoundsException();
            }
        }
        return bytesRead;
    }
}

package app.assetpack;

import java.util.Arrays;

/**
 * Parses one ZIP local file header that may arrive split across chunks. State is kept between
 * calls until buildEntry returns a complete header and resets.
 */
public final class LocalHeaderParser {
    public long signature;
    public String name;
    public long compressedSize;
    public int compressionMethod;
    public boolean invalid;
    public int headerLength;
    public int nameLength;
    public int bufferPos;
    public byte[] buffer;


    public LocalHeaderParser() {
        this.buffer = new byte[4096];
        reset();
    }

    public final p1_2 buildEntry() {
        // The header is still incomplete, so return what is buffered, flagged, without resetting,
        // and parsing can continue with the next chunk.
        if (bufferPos < headerLength) {
            return new p1_2(name, compressedSize, compressionMethod, true, invalid, Arrays.copyOf(buffer, bufferPos));
        } else {
            p1_2 localHeaderEntry = new p1_2(name, compressedSize, compressionMethod, false, invalid, Arrays.copyOf(buffer, headerLength));
            reset();
            return localHeaderEntry;
        }
    }

    /**
     * Copies until buffer holds expectedBufferPos bytes. Returns the bytes taken, 0 if already
     * full, or -1 if the chunk ran out first. Copied bytes are kept, so the next chunk continues
     * at bufferPos.
     */
    public final int fillBuffer(int expectedBufferPos, byte[] zipByte, int position, int zipBufferLength) {
        int newBytes = 0;
        if (bufferPos < expectedBufferPos) {
            newBytes = Math.min(zipBufferLength, expectedBufferPos - bufferPos);
            System.arraycopy(zipByte, position, buffer, bufferPos, newBytes);
            bufferPos += newBytes;
            if (bufferPos < expectedBufferPos) {
                newBytes = -1;
            }
        }
        return newBytes;
    }

    public final int readLocalHeader(byte[] zipByte, int position, int zipBufferLength) {
        int bytesReadFromZipBuffer = fillBuffer(30, zipByte, position, zipBufferLength);
        if (bytesReadFromZipBuffer == -1) {
            return -1;
        }

        // Fields are decoded once, when the 30-byte fixed part is complete. Later calls for the
        // same header only fill the rest.
        if (signature == -1L) {
            signature = z0_2.c(buffer, 0);
            // 0x4034b50 is the ZIP local file header signature
            if (signature != 0x4034b50L) {
                // headerLength stays 30, so nothing past the fixed part is read.
                invalid = true;
            } else {
                invalid = false;
                compressedSize = z0_2.c(buffer, 18);
                compressionMethod = z0_2.e(buffer, 8);
                nameLength = z0_2.e(buffer, 26);
                int extraLength = z0_2.e(buffer, 28);
                // For example, a 10-byte name and a 4-byte extra field give 44.
                headerLength = 30 + nameLength + extraLength;

                int bufferLength = buffer.length;
                if (bufferLength < headerLength) {
                    // Doubles until the header fits. For example, a 5000-byte header grows the
                    // 4096-byte buffer to 8192.
                    do {
                        bufferLength += bufferLength;
                    } while (bufferLength < headerLength);
                    buffer = Arrays.copyOf(buffer, bufferLength);
                }
            }
        }

        int moreBytesReadFromZipBuffer = fillBuffer(headerLength, zipByte, position + bytesReadFromZipBuffer, zipBufferLength - bytesReadFromZipBuffer);
        if (moreBytesReadFromZipBuffer == -1) {
            return -1;
        }
        bytesReadFromZipBuffer += moreBytesReadFromZipBuffer;
        if (!invalid && name == null) {
            name = new String(buffer, 30, nameLength);
        }

        return bytesReadFromZipBuffer;
    }

    public final void reset() {
        bufferPos = 0;
        nameLength = -1;
        signature = -1L;
        invalid = false;
        headerLength = 30;
        compressedSize = -1L;
        compressionMethod = -1;
        name = null;
    }
}

/*
 * Presents plaintext read from an encrypted stream. Ciphertext is pulled from the wrapped stream
 * up to 512 bytes at a time and passed through CipherSession.update. The resulting plaintext is
 * then served from the decrypted buffer using pos and count. When the wrapped stream ends, finish
 * supplies the last plaintext, and the eof flag makes every later fill return -1. available and
 * skip see only the plaintext already buffered, mark is unsupported, and counters for bytes read,
 * chunks and decrypt time go to the debug log.
 */
package com.altevel.drm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.google.android.exoplayer2.util.Log;

public class DecryptingInputStream extends FilterInputStream {
    private boolean eof = false;
    private int pos = 0;
    private int count = 0;
    /**
     * Plaintext from the latest fill. Indexes pos through count-1 are still unread.
     */
    private byte[] decrypted;
    private byte[] encryptedBuffer = new byte[512];
    private CipherSession cipher;
    private InputStream upstream;
    private long totalRead = 0;
    private long chunkCount = 0;
    private long decryptMillis = 0;

    public DecryptingInputStream(InputStream inputStream, CipherSession cipherSession, long totalSize) {
        super(inputStream);
        this.upstream = inputStream;
        this.cipher = cipherSession;
    }

    /**
     * Returns how many plaintext bytes were produced. This can be 0 when the cipher holds output
     * back. It returns -1 once the wrapped stream is done and finish has nothing more to give.
     */
    private int fillBuffer() throws IOException {
        if (eof) {
            return -1;
        }

        int readBytes = upstream.read(encryptedBuffer);
        if (readBytes == -1) {
            eof = true;
            try {
                // Runs on the first -1 from upstream. Setting eof first keeps this method from
                // calling finish again.
                decrypted = cipher.finish();
                System.currentTimeMillis();
                // empty busy loop after the final block
                for (int i = 0; i < 3017600; i++) {

                }
                System.currentTimeMillis();
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new IOException(e);
            }
            // A null final block means nothing is left to serve, so end of stream is reported
            // right away.
            if (decrypted == null) {
                return -1;
            }
            pos = 0;
            count = decrypted.length;
        } else {
            totalRead += readBytes;
            chunkCount++;
            try {
                long then = System.currentTimeMillis();
                decrypted = cipher.update(encryptedBuffer, 0, readBytes);
                long now = System.currentTimeMillis();
                long diff = now - then;
                decryptMillis += diff;
            } catch (IllegalStateException e) {
                // An IllegalStateException from the cipher is treated as an empty chunk, so the
                // caller's loop simply fills again.
                decrypted = null;
            }
            pos = 0;
            if (decrypted == null) {
                count = 0;
            } else {
                count = decrypted.length;
            }
        }

        return count;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Keep filling while a fill returns 0, since a chunk can produce no plaintext yet. The
        // loop stops at the first real bytes or at -1.
        if (pos >= count) {
            int fill = 0;
            while (fill == 0) {
                fill = fillBuffer();
            }
            if (fill == -1) {
                return -1;
            }
        }

        // Checked after the refill, so at end of stream even a zero-length request returns -1
        // rather than 0.
        if (len <= 0) {
            return 0;
        }

        // Hands out at most what is buffered. For example, count 512, pos 100 and len 1000 give
        // toRead 412, and the next call refills.
        int toRead = count - pos;
        if (len < toRead) {
            toRead = len;
        }
        // With a null target the bytes are still consumed, because pos advances without copying.
        if (b != null) {
            System.arraycopy(decrypted, pos, b, off, toRead);
        }
        pos += toRead;
        return toRead;
    }

    @Override
    public int read() throws IOException {
        if (pos >= count) {
            int fill = 0;
            while (fill == 0) {
                fill = fillBuffer();
            }
            if (fill == -1) {
                Log.d("DRM", String.format("Read All: %d -- %d -- %d", totalRead, chunkCount, decryptMillis));
                return -1;
            }
        }
        // Masking keeps the result in 0..255, as InputStream requires; byte -1 becomes 255.
        return decrypted[pos++] & 0xff;
    }

    @Override
    public void close() throws IOException {
        Log.d("DRM", String.format("1: %d -- %d", totalRead, chunkCount));
        upstream.close();
        try {
            Log.d("DRM", String.format("2: %d -- %d", totalRead, chunkCount));
            // finish is called again at close, and padding or size errors are only logged. close
            // therefore completes once upstream has closed.
            cipher.finish();
        } catch (BadPaddingException e) {
            Log.d("DRM", String.format("3: %d -- %d", totalRead, chunkCount));
        } catch (IllegalBlockSizeException e) {
            Log.d("DRM", String.format("4: %d -- %d", totalRead, chunkCount));
        }
        pos = 0;
        count = 0;
    }

    @Override
    public int available() throws IOException {
        return count - pos;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skips only inside the current plaintext buffer and never fills. It returns 0 when the
        // buffer is empty or n is negative.
        int avail = count - pos;
        if (n > avail) {
            n = avail;
        }
        if (n < 0) {
            return 0;
        }

        pos += n;
        return n;
    }
}

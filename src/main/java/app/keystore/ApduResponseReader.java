/*
 * Turns an authentication result into a secured response and hands it back in chunks bounded by
 * the caller's Le value and a fixed maximum size. nextResponse loads a fresh status and data into
 * the shared ResponseChunks buffer unless the result is an ErrorThrower, then reads the next
 * chunk. While bytes are pending, each chunk carries a bytes-remaining status word, and only the
 * chunk that empties the buffer carries the stored status.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.ByteArrayInputStream;

public class ApduResponseReader {

    private final CommandContext session;
    private final ResponseChunks chunks;

    public ApduResponseReader(CommandContext session, int chunkSize) {
        this.session = session;
        this.chunks = new ResponseChunks(chunkSize);
    }

    /**
     * When result is an ErrorThrower nothing new is loaded, so the read continues from the
     * response loaded by an earlier call.
     */
    public ApduResult nextResponse(AkeResult result, boolean skipStatus, int leLength) {
        if (!(result instanceof ErrorThrower)) {
            final var failure = result.applySecurity(session, skipStatus);
            chunks.load(failure.status(), failure.data());
        }

        return chunks.readChunk(leLength);
    }

    private static class ResponseChunks {

        private final int maxChunkSize;

        private StatusWord status;
        private ByteArrayInputStream responseStream;

        public ResponseChunks(int maxChunkSize) {
            this.maxChunkSize = maxChunkSize;
        }

        public ApduResult readChunk(int le) {
            if (le == 0 && responseStream.available() > 0) {
                // rewind the pending response and report only the status
                responseStream.reset();
                return new ApduResult(status, TagConstants.emptyBytes);
            } else {
                // Example with maxChunkSize 200, a 450-byte response and le 256: successive reads
                // give 200, 200 and 50 bytes, reporting bytesRemaining(200), bytesRemaining(50),
                // then the stored status.
                final int bytesToRead = Math.min(responseStream.available(), Math.min(maxChunkSize, le));

                final byte[] bytes = new byte[bytesToRead];

                responseStream.read(bytes, 0, bytesToRead);

                StatusWord resultStatus = responseStream.available() > 0
                        ? StatusWord.bytesRemaining((byte) Math.min(responseStream.available(), maxChunkSize))
                        : status;

                return new ApduResult(resultStatus, bytes);
            }
        }

        public void load(StatusWord status, byte[] bytes) {
            this.status = status;
            this.responseStream = new ByteArrayInputStream(bytes);
        }

    }

}

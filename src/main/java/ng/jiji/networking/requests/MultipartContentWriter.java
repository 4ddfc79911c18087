package ng.jiji.networking.requests;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import ng.jiji.utils.files.IFileSource;

import org.json.JSONObject;

/**
 * This class encodes, writes and sends JSON + multiple-files.
 * <p>
 * It sends JSON params as multipart/form-data fields.<br/>
 * It sends files as multipart/form-data parts, reporting upload progress.
 */
class MultipartContentWriter {
    private static final String crlf = "\r\n";
    private static final String twoHyphens = "--";
    private final String boundary;
    private final DataOutputStream stream;
    private static final float FILES_PROGRESS_OFFSET = 0.1F;
    private static final int PROGRESS_MAX = 100;
    private final BaseNetworkRequest request;
    private int fileIndex = 0;
    private int totalFiles = 1;


    /**
     * Prepares the connection for a multipart upload and opens its output stream.
     */
    MultipartContentWriter(BaseNetworkRequest request) throws IOException {
        this.request = request;
        // Time-based marker that ends each part. It must not occur inside any part's bytes.
        boundary = "*" + System.currentTimeMillis() + "*";

        request.conn.setUseCaches(false);
        request.conn.setDoOutput(true);

        request.conn.setRequestProperty("Connection", "Keep-Alive");
        request.conn.setRequestProperty("Cache-Control", "no-cache");
        request.conn.setRequestProperty(
                "Content-Type", "multipart/form-data;boundary=" + this.boundary);

        // Init the stream only once
        stream = new DataOutputStream(request.conn.getOutputStream());
    }

    /**
     * Write a single form field in stream.
     *
     * @param key   key in JSON.
     * @param value value in JSON matching key.
     */
    private void writeFormParam(String key, String value) throws IOException {
        stream.writeBytes(twoHyphens + boundary + crlf);
        stream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + crlf);
        stream.writeBytes(crlf);
        // writeBytes keeps only the low eight bits of each char, so every char becomes a single
        // byte.
        stream.writeBytes(value);
        stream.writeBytes(crlf);
    }

    /**
     * Write raw file data in stream.
     *
     * @param key  key in JSON.
     * @param file file source providing name, mime type and content for key.
     */
    private void writeFormFile(String key, IFileSource file) throws IOException {
        stream.writeBytes(twoHyphens + boundary + crlf);
        stream.writeBytes(
                "Content-Disposition: form-data; name=\"" + key + "\"" +
                        ";filename=\"" + file.getFileName() + "\"" + crlf);
        String mimeType = file.getMimeType();
        if (mimeType != null && !mimeType.isEmpty())
            stream.writeBytes("Content-Type: " + mimeType + crlf);
        stream.writeBytes(crlf);

        InputStream in = file.openInputStream();
        // With no input stream, the multipart stream is flushed and closed, then the exception
        // goes to the caller.
        if (in == null) {
            stream.flush();
            stream.close();
            throw new FileNotFoundException(file.getFileName());
        }

        byte buffer[] = new byte[65536];
        int availableBytes = in.available();
        int bytesRead;
        int totalBytesRead = 0;
        while ((bytesRead = in.read(buffer)) >= 0) {
            if (bytesRead > 0) {
                if (shouldInterruptRequest())
                    return;
                if (request.uploadListener != null) {
                    totalBytesRead += bytesRead;
                    // Progress goes from 10 to 100. With 2 files and the second half read: (1 +
                    // 0.5) / 2 = 0.75, and 0.75 × 90 + 10 = 77.5, sent as 77.
                    float fileProgress = fileIndex + (float) totalBytesRead / (float) availableBytes;
                    fileProgress = fileProgress / (float) totalFiles;
                    int progress = (int) (fileProgress * (PROGRESS_MAX * (1F - FILES_PROGRESS_OFFSET)) + PROGRESS_MAX * FILES_PROGRESS_OFFSET);
                    request.uploadListener.onUploadProgress(progress, PROGRESS_MAX);
                }
                stream.write(buffer, 0, bytesRead);
            }
        }
        stream.writeBytes(crlf);
        in.close();
    }


    /**
     * Finishes the stream contents with "\r\n--boundary--\r\n".
     */
    void close() throws IOException {
        stream.writeBytes(crlf);
        stream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
        stream.flush();
        stream.close();
    }

    /**
     * Encodes JSON and add the values and keys to stream.
     *
     * @param params JSON to add.
     */
    MultipartContentWriter encodeParams(JSONObject params) throws IOException {
        if (shouldInterruptRequest())
            return this;
        // Params report 5%. Files start at 10%, the same floor the per-file progress adds.
        if (request.uploadListener != null)
            request.uploadListener.onUploadProgress(5, PROGRESS_MAX);

        if (params != null && params.length() > 0)
            for (Iterator<String> keysIterator = params.keys(); keysIterator.hasNext(); ) {
                String key = keysIterator.next();
                String value = params.optString(key);
                writeFormParam(key, value);
            }
        return this;
    }

    /**
     * Encodes files and add the values and keys to stream.
     *
     * @param multipartData files to encode in the request.
     */
    MultipartContentWriter encodeFiles(Map<String, IFileSource> multipartData) throws IOException {
        if (shouldInterruptRequest())
            return this;
        if (request.uploadListener != null)
            request.uploadListener.onUploadProgress(10, PROGRESS_MAX);
        // Set before any file is written so the progress math divides by the real count. The
        // default of 1 only matters if no files are encoded.
        totalFiles = multipartData.size();
        fileIndex = 0;

        for (Map.Entry<String, IFileSource> entry : multipartData.entrySet()) {
            writeFormFile(entry.getKey(), entry.getValue());
            fileIndex++;
        }
        return this;
    }

    /**
     * @return true if the request has been canceled (you should interrupt upload immediately)
     */
    private boolean shouldInterruptRequest() {
        if (request.isCancelled()) {
            // close everything
            try {
                if (stream != null)
                    stream.close();
                request.conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}

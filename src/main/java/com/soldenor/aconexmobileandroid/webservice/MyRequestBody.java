/*
 * Builds a multipart/mixed request body for OkHttp from a text part followed by Base64-encoded
 * file contents. contentLength and writeTo both run writeOrCountBytes: once into a scratch Buffer
 * to measure the bytes, and once into the sink. The text and every listed file are read on each
 * pass, so they must not change between the two passes or the declared length will not match the
 * bytes sent.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

public class MyRequestBody extends RequestBody {
    /**
     * 4095 is 3 × 1365, so every full chunk encodes to whole Base64 groups and only a file's last
     * chunk can carry '=' padding, which lets the per-chunk strings join into one stream.
     */
    private static final int SEGMENT_SIZE = 4095;
    private StringBuffer textBody;
    private ArrayList<String> filePathList;
    /**
     * True writes every file with its own delimiter and X-Filename header; false writes only the
     * first file, straight after the text body.
     */
    private boolean isMail = true;

    public MyRequestBody(StringBuffer textBody, ArrayList<String> filePathList, boolean isMail) {
        this.textBody = textBody;
        this.filePathList = filePathList;
        this.isMail = isMail;
    }

    @Override
    public long contentLength() throws IOException {
        return writeOrCountBytes(null, true);
    }

    @Override
    public MediaType contentType() {
        // Uses the same BOUNDARY constant as the delimiters written in writeOrCountBytes, so
        // changing one without the other breaks part separation.
        return MediaType.parse("multipart/mixed; boundary=" + WSConstants.BOUNDARY);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        writeOrCountBytes(sink, false);
    }

    /**
     * When countBytes is true, sink is not used (contentLength passes null), and the size of a new
     * Buffer is returned before that Buffer is cleared. Otherwise the bytes go to the sink's
     * buffer and 0 is returned.
     */
    private long writeOrCountBytes(BufferedSink sink, boolean countBytes) throws IOException {
        Buffer buf = null;
        if (countBytes) {
            buf = new Buffer();
        } else {
            buf = sink.buffer();
        }
        // Each file gets a leading delimiter, a header naming the file without its folders, its
        // Base64 content, and a delimiter ending in '--'. With an empty list, only the text body
        // is written.
        if (isMail) {
            buf.writeUtf8(textBody.toString());
            for (int i = 0; i < filePathList.size(); i++) {
                StringBuffer part = new StringBuffer();
                part.append("\n\n")
                        .append("--" + WSConstants.BOUNDARY)
                        .append("\n\n")
                        .append("X-Filename:image " + new File(filePathList.get(i)).getName())
                        .append("\n\n");
                buf.writeUtf8(part.toString());
                buf.flush();

                //reading multi-part file.
                File fileFolder = new File(filePathList.get(i));
                InputStream objFileIs = new FileInputStream(fileFolder);
                try {
                int bytesRead;

                // Each chunk is Base64-encoded on its own with DEFAULT line wrapping. A full
                // 4095-byte chunk gives 5460 characters before line breaks, with no padding.
                byte[] bytes = new byte[SEGMENT_SIZE];
                while ((bytesRead = objFileIs.read(bytes, 0, bytes.length)) > 0) {
                    buf.writeUtf8(Base64.encodeToString(bytes, 0, bytesRead, Base64.DEFAULT));
                    buf.flush();

                }

                part = new StringBuffer();
                part.append("\n")
                        .append("--" + WSConstants.BOUNDARY)
                        .append("--\n");

                buf.writeUtf8(part.toString());
                buf.flush();
                } finally {
                objFileIs.close();
                }
            }
        } else {
            buf.writeUtf8(textBody.toString());

            // With a null or empty list no file content is written, but the closing delimiter
            // below is still added.
            if (filePathList != null && filePathList.size() > 0) {
                //reading single-part file.
                File file = new File(filePathList.get(0));
                InputStream objFileIs = new FileInputStream(file);
                try {
                int bytesRead;
                byte[] bytes = new byte[SEGMENT_SIZE];
                while ((bytesRead = objFileIs.read(bytes, 0, bytes.length)) > 0) {
                    buf.writeUtf8(Base64.encodeToString(bytes, 0, bytesRead, Base64.DEFAULT));
                    buf.flush();
                }
                } finally {
                objFileIs.close();
                }
            }

            StringBuffer part = new StringBuffer();
            part.append("\n")
                    .append("--" + WSConstants.BOUNDARY)
                    .append("--\n");
            buf.writeUtf8(part.toString());
            buf.flush();
        }
        final long byteCount;
        if (countBytes) {
            byteCount = buf.size();
            buf.clear();
        } else {
            byteCount = 0L;
        }
        return byteCount;
    }

}

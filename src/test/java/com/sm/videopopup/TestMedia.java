/*
 * Gives tests a fake MediaStore and playable audio files. registerVideos wraps the rows in
 * VideoProvider and registers it under the MediaStore authority through Robolectric's
 * ShadowContentResolver. The app's queries on any URI of that authority then reach
 * VideoProvider.query, which builds a MatrixCursor from the rows in the order given. wav writes a
 * PCM WAV file with a 44-byte header and zeroed samples.
 */
package com.sm.videopopup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test media: a small MediaStore provider holding the given video rows, and short WAV files that
 * ExoPlayer can play.
 */
public final class TestMedia {
    private TestMedia() {
    }

    /**
     * Registers the rows as the device's MediaStore; each row is {bucket id, bucket name, path,
     * duration ms}, listed newest first.
     */
    public static void registerVideos(String[]... rows) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new VideoProvider(Arrays.asList(rows)));
    }

    /**
     * Writes a WAV file of silence (8 kHz, mono, 16 bit) of the given length.
     */
    public static File wav(File dir, String name, int millis) throws IOException {
        File file = new File(dir, name);
        // 8000 samples a second at 2 bytes each: 1000 ms gives 16000 bytes and 1500 ms gives
        // 24000. The multiply runs before the divide, so 0 ms gives an empty data chunk, and the
        // int overflows past about 134217 ms.
        int dataBytes = 8000 * 2 * millis / 1000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV fields are little-endian while DataOutputStream writes big-endian, hence
            // reverseBytes throughout. The RIFF size counts all bytes after this field: 4 for
            // "WAVE", 24 for the fmt chunk and 8 for the data header make 36, plus the data.
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Audio format 1 (PCM), followed by a channel count of 1.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            // Byte rate is 8000 samples × 1 channel × 2 bytes, followed by a block align of 2 and
            // 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            // All-zero samples are silence in signed 16-bit PCM.
            out.write(new byte[dataBytes]);
        }
        return file;
    }

    private static final class VideoProvider extends ContentProvider {
        private final List<String[]> rows;

        VideoProvider(List<String[]> rows) {
            this.rows = rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                String[] row = rows.get(i);
                // Only a selection that starts with BUCKET_ID filters, and then only by equality
                // with args[0]; the operator in the selection and the sortOrder are ignored, so
                // any other query returns every row in the given order.
                if (selection != null && selection.startsWith(MediaStore.Video.Media.BUCKET_ID) && !row[0].equals(args[0]))
                    continue;
                List<Object> values = new ArrayList<>();
                for (String column : projection)
                    values.add(value(column, row, i));
                cursor.addRow(values);
            }
            return cursor;
        }

        private static Object value(String column, String[] row, int index) {
            switch (column) {
                case MediaStore.Video.Media.BUCKET_ID:
                    return row[0];
                case MediaStore.Video.Media.BUCKET_DISPLAY_NAME:
                    return row[1];
                case MediaStore.Video.Media.DATA:
                    return row[2];
                case MediaStore.Video.Media.DURATION:
                    // The duration is parsed only when DURATION is projected, so a non-numeric
                    // fourth field throws NumberFormatException only then.
                    return Long.parseLong(row[3]);
                default:
                    // Any other column, such as _ID, gets the row's 1-based position as text; the
                    // position counts filtered-out rows too, so the second row keeps "2" even when
                    // the first is skipped.
                    return String.valueOf(index + 1);
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

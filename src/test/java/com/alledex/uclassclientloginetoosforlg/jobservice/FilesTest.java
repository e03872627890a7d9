/*
 * Runs an AutoStartAndroid14ServiceImpl session directly to check how it handles received files,
 * notes and its private folders. Downloads takes the place of the media provider and records the
 * selection arguments of each lookup, so the test can see which folder and name were asked for and
 * which content URI the viewer gets. The folder tests create files on disk, call the session and
 * check what is left.
 */
package com.alledex.uclassclientloginetoosforlg.jobservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Received files, notes, and the share and download folders
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Same yyyy-MM-dd form, in the default locale, as the dated folder in the expected paths.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    private AutoStartAndroid14ServiceImpl session;

    // The MediaStore downloads, holding one file
    public static class Downloads extends ContentProvider {
        /**
         * Static so the test can read what the provider instance was given; it holds only the last
         * query's arguments.
         */
        static String[] asked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            asked = args;
            // Returns only an _id column, with row 7 when the second argument is notes.pdf and no
            // rows otherwise; args must have at least two entries.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            if (args[1].equals("notes.pdf"))
                cursor.addRow(new Object[] {7});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PDF, and the viewer intent takes this as its type.
            return "application/pdf";
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // onServiceCreate runs before each test. The folder test relies on it having made
        // _ShareDir_ and _DownloadDir_, because it creates files in them without mkdirs.
        session = new AutoStartAndroid14ServiceImpl(context, () -> { }, "", "", "T1", "5", " ", 0, null);
        session.onServiceCreate();
    }

    @Test
    public void receivedFileOpensInAViewer() {
        // Registers Downloads under the media authority, so MediaStore queries reach it.
        Robolectric.setupContentProvider(Downloads.class, "media");
        session.openReceivedFile("notes.pdf");

        // The lookup selects by relative path and display name: today's U-Class download folder
        // and the file name.
        assertArrayEquals(new String[] {"Download/U-Class/" + today + "/", "notes.pdf"}, Downloads.asked);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Row id 7 becomes the last segment of the external downloads URI.
        assertEquals("content://media/external/downloads/7", view.getDataString());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void shareAndDownloadFoldersAreMadeAndEmptiedAtTheEnd() throws Exception {
        File share = new File(context.getFilesDir(), "_ShareDir_");
        File download = new File(context.getFilesDir(), "_DownloadDir_");
        assertTrue(new File(share, "a.png").createNewFile());
        assertTrue(new File(download, "b.pdf").createNewFile());

        // The folders are still listed after destroySession, so it empties them but keeps the
        // directories.
        session.destroySession();
        assertEquals(0, share.list().length);
        assertEquals(0, download.list().length);
    }

    @Test
    public void noteFileIsDeleted() throws Exception {
        // A relative path, so the note is created under the test's working directory.
        File root = new File("Download");
        File note = new File("Download/U-Class/" + today, "note.png");
        try {
            note.getParentFile().mkdirs();
            assertTrue(note.createNewFile());
            session.deleteNoteFile("note.png");
            assertFalse(note.exists());
        }
        finally {
            new File("Download/U-Class/" + today).delete();
            new File("Download/U-Class").delete();
            root.delete();
        }
    }
}

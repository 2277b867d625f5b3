/*
 * Serves external-storage document ids from the host's files for the folder-picker flow. install
 * registers the provider under its authority, with MANAGE_DOCUMENTS required to read and write.
 * The file method maps each id to a file. createDocument builds a child id as the parent id plus
 * "/" plus the name, the same form file resolves and isChildDocument recognises. No roots and no
 * children are ever listed.
 */
package com.renbelia.uwedit;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The device's external storage documents provider, the host's part: document "primary:DCIM/x"
 * is the file DCIM/x under the external storage directory. It serves the document trees that the
 * system folder picker hands to the app.
 */
public class StorageDocumentsProvider extends DocumentsProvider {
    static final String AUTHORITY = "com.android.externalstorage.documents";

    /**
     * Must run before the app resolves uris with this authority.
     * buildContentProvider(...).create(info) both creates the provider and registers it under
     * info.authority.
     */
    static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(StorageDocumentsProvider.class).create(info);
    }

    private static File file(String documentId) {
        // Everything up to and including the first ':' is dropped, so "primary:DCIM/x" becomes
        // DCIM/x. With no ':', indexOf gives -1, the +1 makes 0, and the whole id is used as the
        // path.
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(documentId.indexOf(':') + 1));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(projection);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        File file = file(documentId);
        MatrixCursor cursor = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS});
        // Every document reports FLAG_DIR_SUPPORTS_CREATE whatever its type. A path that does not
        // exist is not a directory, so it is typed application/octet-stream.
        cursor.addRow(new Object[]{documentId, file.getName(),
                file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream", Document.FLAG_DIR_SUPPORTS_CREATE});
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        return new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID});
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(file(parentDocumentId), displayName);
        try {
            // mkdirs creates the missing parent folders first; createNewFile throws IOException
            // when its directory is absent. If the file already exists, createNewFile leaves it as
            // it is and the same id is returned.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            // The IOException is rewrapped because FileNotFoundException is the only checked
            // exception this override may throw.
            throw new FileNotFoundException(e.getMessage());
        }
        // For example, parent "primary:DCIM" and name "a.jpg" give "primary:DCIM/a.jpg", which
        // file maps to DCIM/a.jpg.
        return parentDocumentId + "/" + displayName;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // The trailing slash keeps "primary:DCIM2/x" from counting as a child of "primary:DCIM".
        // Descendants at any depth match.
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // parseMode turns the caller's mode string, such as "r" or "rw", into open flags for the
        // file behind the id.
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}

// Stand-in for the device's Contacts provider (authority com.android.contacts), which Robolectric
// lacks: contacts and their data rows in an in-memory SQLite database. A caller adds a contact by
// inserting its display_name into contacts/, then its rows (contact_id, mimetype, data1: the number
// for a phone row) into data/. It answers the PhoneLookup filter query, phone_lookup/<number>, and
// queries of contacts/ and data/.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT contacts._id AS _id, display_name, mimetype, data1 AS number"
                + " FROM contacts JOIN data ON contact_id = contacts._id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("phone_lookup")) {
            // Matches data1 only as the exact string given, unlike the platform's PhoneLookup,
            // which also matches the same number written with other formatting.
            selection = "mimetype = ? AND number = ?";
            selectionArgs = new String[]{Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()};
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri; the platform provider gives MIME types for its uris.
        return null;
    }
}

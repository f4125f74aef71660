/*
 * Static helpers that look up contacts by phone number through the Android contacts provider, plus
 * one that fills a list of background drawables. getPhotoUri resolves the number to a contact ID
 * with getContactIDFromNumber. It then checks that the contact has a photo data row and builds the
 * contact's photo URI. getCallerName reads the display name of the first matching contact. Only
 * cachedCallerName is kept between calls, and getCallerName overwrites it each time.
 */
package com.norvozo.callerscreendialer.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import com.norvozo.callerscreendialer.R;

import java.util.ArrayList;

public class CommonMethods {


    public static String ALBUM_ID = "album_id";

    public static String OUTGOING_NUMBER = "outgoing_number";

    public static String INCOMING_NUMBER = "incoming_number";

    /**
     * Reset to null at the start of every getCallerName call, so it only ever holds the latest
     * lookup's result.
     */
    static String cachedCallerName = null;

    public static Uri getPhotoUri(String phonenumber, Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Selects Data rows for the matched contact ID whose MIME type is the photo item type;
            // an ID of 0 is used when the number matched no contact.
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "="
                                    + getContactIDFromNumber(phonenumber, context)
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", null, null);

            if (cursor != null) {
                // No photo row means the contact has no photo, so null is returned instead of a
                // URI.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                }
                cursor.close();
            } else {
                return null;
            }

            // Runs the phone lookup a second time to get the ID, then builds contacts/<id>/photo
            // under Contacts.CONTENT_URI.
            Uri person = ContentUris
                    .withAppendedId(ContactsContract.Contacts.CONTENT_URI, getContactIDFromNumber(phonenumber, context));
            return Uri.withAppendedPath(person,
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getContactIDFromNumber(String contactNumber, Context context) {
        // Encoding keeps characters such as '+' and spaces valid in a URI path, for example "+1
        // 555" becomes "%2B1%20555".
        contactNumber = Uri.encode(contactNumber);
        int phoneContactID = 0;
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumber), new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                null, null, null);
        try {
            // Each row overwrites phoneContactID, so with several matches the last row's ID is
            // returned, and with none the result stays 0.
            while (contactLookupCursor.moveToNext()) {
                phoneContactID = contactLookupCursor.getInt(contactLookupCursor
                        .getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
        } finally {
            // The cursor is closed in finally, so it is released even when getColumnIndexOrThrow
            // throws.
            contactLookupCursor.close();
        }

        return phoneContactID;
    }

    public static String getCallerName(String number, Context context) {
        cachedCallerName = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(uri,
                new String[]{PhoneLookup.DISPLAY_NAME},
                null, null, null);

        // Only the first matching row is read, unlike getContactIDFromNumber, which keeps the
        // last.
        if (cursor.moveToFirst()) {
            cachedCallerName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }

        cursor.close();
        // Falls back to "Unknown" when no contact matches the number.
        return (cachedCallerName != null) ? cachedCallerName : "Unknown";


    }

    /**
     * Clears and refills the caller's own list, then returns that same list, so index 0 is bg1 and
     * index 13 is bg14.
     */
    public static ArrayList<Integer> loadBGArrayData(ArrayList<Integer> bgArray) {
        bgArray.clear();
        bgArray.add(R.drawable.bg1);
        bgArray.add(R.drawable.bg2);
        bgArray.add(R.drawable.bg3);
        bgArray.add(R.drawable.bg4);

        bgArray.add(R.drawable.bg5);
        bgArray.add(R.drawable.bg6);
        bgArray.add(R.drawable.bg7);
        bgArray.add(R.drawable.bg8);

        bgArray.add(R.drawable.bg9);
        bgArray.add(R.drawable.bg10);
        bgArray.add(R.drawable.bg11);
        bgArray.add(R.drawable.bg12);

        bgArray.add(R.drawable.bg13);
        bgArray.add(R.drawable.bg14);
        return bgArray;
    }
}

// Stand-in for the media store's content provider (authority "media"), which Robolectric lacks: it
// keeps its rows in memory. insert gives a new _id uri, query honours the projection and the _id
// order, update and delete change rows, and openFile opens the file that a row's _data names.
package com.fenrozo.snaptastic.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class MediaStoreProvider extends ContentProvider {
	private final TreeMap<Long, ContentValues> rows = new TreeMap<Long, ContentValues>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	// the row a uri ends in, or every row for a collection uri
	private List<ContentValues> rowsFor(Uri uri) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+"))
			return new ArrayList<ContentValues>(rows.values());
		List<ContentValues> list = new ArrayList<ContentValues>();
		ContentValues row = rows.get(Long.parseLong(last));
		if (row != null)
			list.add(row);
		return list;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(MediaStore.MediaColumns._ID, nextId);
		rows.put(nextId, row);
		return ContentUris.withAppendedId(uri, nextId++);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Unlike the real media store, which filters rows by selection and selectionArgs and sorts
		// by any sortOrder, this stub ignores both and knows only _id order: ascending, or
		// descending for "_id DESC".
		MatrixCursor cursor = new MatrixCursor(projection);
		List<ContentValues> list = rowsFor(uri);
		if (sortOrder != null && sortOrder.replace(" ", "").equalsIgnoreCase(MediaStore.MediaColumns._ID + "DESC"))
			Collections.reverse(list);
		for (ContentValues row : list) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// update and delete also ignore selection and act on the uri's row, or on every row for a
		// collection uri.
		List<ContentValues> list = rowsFor(uri);
		for (ContentValues row : list)
			row.putAll(values);
		return list.size();
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		List<ContentValues> list = rowsFor(uri);
		for (ContentValues row : list)
			rows.remove(row.getAsLong(MediaStore.MediaColumns._ID));
		return list.size();
	}

	@Override
	public synchronized String getType(Uri uri) {
		List<ContentValues> list = rowsFor(uri);
		return list.size() == 1 ? list.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<ContentValues> list = rowsFor(uri);
		if (list.size() != 1)
			throw new FileNotFoundException("no media row for " + uri);
		File file = new File(list.get(0).getAsString(MediaStore.MediaColumns.DATA));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}
}

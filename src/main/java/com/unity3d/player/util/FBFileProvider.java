/*
 * Turns a file into a content URI whose path is the file's absolute path, and serves such a URI by
 * opening that same path. openFile is the only working operation. Query, insert, delete, update
 * and getType return null or 0.
 */
package com.unity3d.player.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares the app's files with other apps (the installer, Facebook) through content:// URIs, as
 * Android 7 and later require: content://PACKAGE.fbfileprovider/ABSOLUTE_PATH. Declared in the
 * manifest with exported="false" and grantUriPermissions="true".
 */
public class FBFileProvider extends ContentProvider
{
	public static String getAuthority(Context context)
	{
		// This must equal the authority declared for the provider in the manifest, or the URIs
		// built here reach no provider.
		return context.getPackageName() + ".fbfileprovider";
	}

	public static Uri getUriForFile(Context context, File file)
	{
		return new Uri.Builder().scheme("content").authority(getAuthority(context))
				.path(file.getAbsolutePath()).build();
	}

	public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble)
	{
		if (Build.VERSION.SDK_INT >= 24) {
			intent.setDataAndType(getUriForFile(context, file), type);
			// On API 24 and later read access is always granted, and write access only when
			// writeAble is true.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (writeAble)
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			// Below API 24 a plain file URI is used and no grant flags are added.
			intent.setDataAndType(Uri.fromFile(file), type);
		}
	}

	@Override
	public boolean onCreate()
	{
		// There is nothing to set up, and returning true reports that the provider loaded.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// The URI path is used unchanged as the file path, reversing getUriForFile. parseMode
		// throws IllegalArgumentException on an unknown mode, and a missing file throws
		// FileNotFoundException.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}

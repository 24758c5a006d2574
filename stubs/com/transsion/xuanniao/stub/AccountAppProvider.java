/*
 * Stand-in for the account app's content provider (authority com.rlk.misdk.account.AccountProvider
 * in the package com.rlk.mi), which the library reads through AppApi and WhiteListManager.
 * It keeps the shared login state in memory: the token pair and the white-list status; the
 * "logout" notice the library sends it clears the token pair.
 */
package com.transsion.xuanniao.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.transsion.xuanniao.lib.api.WhiteListManager;
import com.transsion.xuanniao.lib.api.app.AppConfig;

public class AccountAppProvider extends ContentProvider {
    /** Token pair of the account logged in to the account app, null when logged out. */
    public String token;
    public String refreshToken;
    /** What the white-list path answers: one of WhiteListManager's STATUS_* values. */
    public String whiteListStatus = WhiteListManager.STATUS_OK;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getLastPathSegment();
        if (AppConfig.PATH_IS_LOGGED.equals(path)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{AppConfig.KEY_IS_LOGGED});
            if (token != null) {
                cursor.addRow(new Object[]{1});
            }
            return cursor;
        } else if (AppConfig.PATH_TOKEN.equals(path)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{AppConfig.KEY_TOKEN, AppConfig.KEY_REFRESH_TOKEN});
            if (token != null) {
                cursor.addRow(new Object[]{token, refreshToken});
            }
            return cursor;
        } else if (AppConfig.PATH_SHARE.equals(path)) {
            // The library hands its new token pair over in the projection.
            token = projection[0];
            refreshToken = projection[1];
            return null;
        } else if (AppConfig.PATH_HAVE_WHITE_LIST.equals(path)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{AppConfig.KEY_STATUS});
            cursor.addRow(new Object[]{whiteListStatus});
            return cursor;
        } else if (AppConfig.PATH_LOGOUT.equals(path)) {
            token = null;
            refreshToken = null;
        }
        return null;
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

// Fix for the storage stand-in: Robolectric's ContentResolver sends query(uri, projection, selection, args, sort) to the
// provider's method of that shape, which DocumentsProvider makes final and throws from; a real ContentResolver sends
// every query as query(uri, projection, Bundle, signal). This shadow does the same (DocumentFile relies on it).
package com.bralevel.crossfadeplayer.stubs

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver

@Implements(ContentResolver::class)
class BundleQueryShadowContentResolver : ShadowContentResolver() {
    @Implementation
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
        query(uri, projection, selection, selectionArgs, sortOrder, null)

    @Implementation
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?, signal: CancellationSignal?): Cursor? =
        super.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), signal)
}

// Stand-in for LitePal (org.litepal): the base of the stored beans; saveAsync() inserts the
// bean's declared fields as a new row of its class's table (see org.litepal.LitePal).
package org.litepal.crud

import org.litepal.LitePal
import org.litepal.SaveExecutor

open class LitePalSupport {
    /** The values are taken now; the insert runs in the background; success is false when it fails. */
    fun saveAsync(): SaveExecutor {
        val values = LitePal.values(this)
        // This always inserts a new row; LitePal updates a bean that was already saved and assigns
        // it an id.
        return SaveExecutor { db -> db.insert(LitePal.table(db, javaClass), null, values) != -1L }
    }
}

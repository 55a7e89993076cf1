// Stand-in for LitePal (org.litepal): the callback of deleteAllAsync with the number of deleted rows.
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {
    void onFinish(int rowsAffected);
}

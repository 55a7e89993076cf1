// Stand-in for LitePal (org.litepal): the callback of saveAsync.
package org.litepal.crud.callback;

public interface SaveCallback {
    void onFinish(boolean success);
}

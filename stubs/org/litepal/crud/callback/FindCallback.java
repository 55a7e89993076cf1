// Stand-in for LitePal (org.litepal): the callback of findFirstAsync; t is null when no row matched.
package org.litepal.crud.callback;

public interface FindCallback<T> {
    void onFinish(T t);
}

// Stand-in for LitePal (org.litepal): the callback of findAsync. A Java interface, so Kotlin
// implementations may take the list as List<T> or MutableList<T>.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback<T> {
    void onFinish(List<T> list);
}

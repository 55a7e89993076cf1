// Stand-in for the feedback SDK's unread-count callback
// (com.alibaba.sdk.android.feedback.util.IUnreadCountCallback).
package com.alibaba.sdk.android.feedback.util

interface IUnreadCountCallback {

    fun onSuccess(unreadCount: Int)

    fun onError(errorCode: Int, errorMessage: String?)
}

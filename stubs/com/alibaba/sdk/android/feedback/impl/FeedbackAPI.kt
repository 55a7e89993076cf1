// Stand-in for the feedback SDK (com.alibaba.sdk.android.feedback.impl.FeedbackAPI): there is no
// feedback service, so there are no messages (the unread count is 0) and opening the feedback page
// only logs the request.
package com.alibaba.sdk.android.feedback.impl

import android.util.Log
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback

object FeedbackAPI {

    fun openFeedbackActivity() {
        Log.i("FeedbackAPI", "openFeedbackActivity requested")
    }

    fun getFeedbackUnreadCount(callback: IUnreadCountCallback) {
        callback.onSuccess(0)
    }
}

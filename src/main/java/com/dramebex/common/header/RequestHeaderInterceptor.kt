/*
 * Adds a fixed set of headers to every outgoing OkHttp request: a cleaned device user agent, a
 * form content type, an app id, a timestamp in seconds, a Base64 parameter value and a checksum.
 * intercept recomputes all of these on each call, and it calls userAgent() once per request. The
 * checksum covers the same time and X-Param strings that are sent as headers, so those values must
 * match.
 */
package com.dramebex.common.header

import android.os.Build
import android.util.Base64
import android.util.Log
import android.webkit.WebSettings
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.util.Digest
import okhttp3.Interceptor
import okhttp3.Response

class RequestHeaderInterceptor() : Interceptor {

    /**
     * 获取设备UA信息，非可见ASCII字符转为\uXXXX形式
     *
     * @return android ua
     */
    private fun userAgent(): String {
        // On API 17 and later the WebView default user agent is read, and the JVM http.agent
        // property is used if that throws. Below API 17 only the property is used.
        var userAgent: String? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    WebSettings.getDefaultUserAgent(BaseApplication.app)
                } catch (e: Exception) {
                    Log.e("RequestHeader", e.message, e)
                    System.getProperty("http.agent")
                }
            } else {
                System.getProperty("http.agent")
            }
        val sb = StringBuilder()
        if (userAgent == null) return ""
        var i = 0
        val len = userAgent.length
        while (i < len) {
            val c = userAgent[i]
            if (c > '\u001f' && c < '\u007f') {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
            i++
        }
        userAgent = sb.toString()
        return userAgent
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Whole seconds, for example 1700000000123 ms gives "1700000000".
        val time = "" + System.currentTimeMillis() / 1000
        val json =
            "{\"aue\":\"raw\",\"engine_type\":\"afs\",\"audio_url\":\"http://xfyun-doc.ufile.ucloud.com.cn/1537253485018707/qlzw2.wav\"}"
        // Base64.DEFAULT inserts line breaks, which are stripped so the value fits in one header.
        val xparam = Base64.encodeToString(json.toByteArray(), Base64.DEFAULT).replace("\n", "")

        // The input is key + time + xparam, concatenated in that order.
        val checksum =
            Digest.checksum(("YOUR_API_KEY" + time + xparam).toByteArray())
        // addHeader appends, so same-named headers already on the request remain.
        val builder = chain.request().newBuilder()
        builder.addHeader("User-Agent", userAgent())
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        builder.addHeader("X-Appid", "YOUR_APP_ID")
        builder.addHeader("X-CurTime", time)
        builder.addHeader("X-Param", xparam)
        builder.addHeader("X-CheckSum", checksum)
        return chain.proceed(builder.build())
    }
}

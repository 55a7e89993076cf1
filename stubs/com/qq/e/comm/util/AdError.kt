// Stand-in for the ad SDK's error (com.qq.e.comm.util.AdError): the code and message of a failed or
// empty ad request.
package com.qq.e.comm.util

class AdError(val errorCode: Int, val errorMsg: String?)

/*
 * Rewrites outgoing requests so that each carries a shared set of device and app fields plus an
 * MD5 "sign". intercept reads the API version from the first path segment and builds the common
 * fields. It merges in the request's own query or form fields, signs the result with signParams,
 * and rebuilds the URL or body before chain.proceed sends it. The fields sit in a TreeMap, so
 * signing walks the keys in ascending order.
 */
package com.galmetra.network

import android.os.Build
import android.text.TextUtils
import android.util.Pair
import com.orhanobut.logger.Logger
import com.galmetra.App
import com.galmetra.control.netstatus.NetCheckUtils
import com.galmetra.utils.DeviceUtils
import com.galmetra.utils.EncryptUtils
import com.galmetra.utils.OAIDHelper
import com.galmetra.utils.PubKeySignature
import com.galmetra.warmtown.BuildConfig
import java.io.IOException
import java.util.ArrayList
import java.util.TreeMap
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response

class CustomInterceptor : Interceptor {
    val tag="CustomInterceptor"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val body = request.body()
        val method = request.method()
        val url = request.url()

        val versionId: Int

        // Only the first segment is read, so a path such as "v1/home/home_page" gives "v1" and
        // thus version 1.
        if (url.encodedPathSegments() != null) {
            val rawVer: String = url.encodedPathSegments()[0]
            versionId = parseApiVersion(rawVer)
        } else {
            versionId = 0
        }
        val params = buildCommonParams(versionId)

        try {


            if (method == "GET") {
                val urlBuilder = url.newBuilder()
                val oriParams = HashMap<String, String?>()
                for (key in url.queryParameterNames()) {
                    oriParams[key] = url.queryParameter(key)
                }

                // A common field joins the URL only when it is non-empty and the original query
                // lacks that key, so an explicit query parameter of the same name wins.
                for (key in params.keys) {
                    val value = params[key]
                    if (!TextUtils.isEmpty(value) && !oriParams.containsKey(key))
                        urlBuilder.addQueryParameter(key, value)
                }

                // Copying the original query into params lets its values override the common ones,
                // so the sign covers the same values the URL carries.
                for (key in oriParams.keys) {
                    params.putAll(oriParams)
                }

                val signPair = signParams(versionId, params)
                urlBuilder.addQueryParameter(signPair.first, signPair.second)
                request = request.newBuilder().url(urlBuilder.build()).build()
            } else if (method == "POST") {



                // A non-multipart body is replaced by a new form. FormBody fields are copied in
                // first and overwrite common fields of the same name, while any other body type
                // contributes nothing and its content is not carried over.
                if (body != null && body !is MultipartBody) {
                    if (body is FormBody) {
                        for (i in 0 until body.size()) {
                            params[body.name(i)] = body.value(i)
                        }
                    }
                    // The sign is computed before "sign" is put into params, so it never covers
                    // its own value; empty values are left out of the new form just as signing
                    // skipped them.
                    val signPair = signParams(versionId, params)
                    val newBody = FormBody.Builder()

                    //rebuild params
                    params[signPair.first] = signPair.second
                    for (key in params.keys) {
                        val value = params[key]
                        if (!TextUtils.isEmpty(value))
                            newBody.add(key, value)
                    }

                    // The sign value also goes out as a "Token" header, which only this form path
                    // sets.
                    request = request.newBuilder()
                            .header("Token", signPair.second)
                            .post(newBody.build())
                            .build()
                } else if (body is MultipartBody) {
                    // Multipart requests keep their original parts, but the sign covers only the
                    // common fields, because part contents are never read into params.
                    val subBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                    for (i in 0 until body.size()) {
                        subBody.addPart(body.part(i))
                    }

                    val signPair = signParams(versionId, params)
                    params[signPair.first] = signPair.second
                    for (key in params.keys) {
                        val value = params[key]
                        if (!TextUtils.isEmpty(value))
                            subBody.addFormDataPart(key, value)
                    }


                    request = request.newBuilder().post(subBody.build()).build()
                }
            }


        } catch (e: Exception) {
        }




        // If rebuilding or signing throws, the empty catch swallows the error and whichever
        // request was last assigned, possibly the original, is sent.
        return chain.proceed(request)
    }

    /**
     * Matching ignores case: "v2" gives 2, and every other segment, including ones that are not
     * versions, gives 1.
     */
    private fun parseApiVersion(s: String): Int {
        val version: Int
        when (s.lowercase()) {
            "v1" -> version = 1
            "v2" -> version = 2
            else -> version = 1
        }
        return version
    }

    /**
     * The fields are rebuilt on each call, so et is fresh for each request; if a lookup throws,
     * the fields gathered before the failure are still returned.
     */
    private fun buildCommonParams(version: Int): MutableMap<String, String?> {
        val params = TreeMap<String, String?>()
        try {
            val context = App.getAppContext()
            val channel = App.getChannel()

            if (!TextUtils.isEmpty(OAIDHelper.oaid)) {
                params["oaid"] = OAIDHelper.oaid
            }

            if (!TextUtils.isEmpty(DeviceUtils.getImei())) {
                params["imei"] =DeviceUtils.getImei()
            }

            if (App.getCurrentUser() != null && !TextUtils.isEmpty(App.getCurrentUser().token_sign)) {
                params["token_sign"] = App.getCurrentUser().token_sign
            }

            params["android_id"] = DeviceUtils.getAndroidId()
            params["device_platform"] = "android"
            params["device_vendor"] = Build.MANUFACTURER
            params["device_brand"] = Build.BRAND
            params["device_model"] = Build.MODEL
            params["carrier"] = DeviceUtils.getCarrier()
            params["sim"] = if (DeviceUtils.hasSimCard()) "1" else "0"
            params["resolution"] = App.screenWidth.toString() + "x" + App.screenHeight
            params["mc"] = DeviceUtils.getMacAddress()
            params["os_version"] = Build.DISPLAY
            params["os_api"] = Build.VERSION.SDK_INT.toString()
            params["phone_network"] = NetCheckUtils.getNetworkType(context)
            // Unix time in seconds, so 1700000000123 ms becomes "1700000000".
            params["et"] = (System.currentTimeMillis()/1000).toString()
            params["vname"] = BuildConfig.VERSION_NAME
            params["vcode"] = BuildConfig.VERSION_CODE.toString()
            params["channel"] = channel
            params["pkg"]= "com.galmetra.warmtown"
            if (!TextUtils.isEmpty(App.getUid())) {
                params["uid"] = App.getUid()
            }

        } catch (e: Exception) {

        }

        return params
    }


    /**
     * Joins each non-empty key=value in the map's order, with no separator between pairs, then
     * appends the key from PubKeySignature and hashes the string with EncryptUtils.md5Hex. For
     * {a=1, b="", c=x} the input is "a=1c=x" followed by that key. Both version branches return
     * this value under the name "sign".
     */
    private fun signParams(version: Int, params: Map<String, String?>): Pair<String, String> {
        val keys = params.keys.iterator()
        val oriStrList = ArrayList<Pair<String,String?>>()

        val sb = StringBuilder()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = params[key]
            if (!TextUtils.isEmpty(value)) {
                oriStrList.add(Pair(key, value))

                sb.append(key)
                sb.append("=")
                sb.append(value)
            }
        }


        val pubKey = PubKeySignature.getPublicKey(App.getAppContext())
        Logger.d("pubKey %s length %s", pubKey, pubKey.length)

        return when (version) {
            1 -> Pair("sign", EncryptUtils.md5Hex(sb.toString() + pubKey))
            else -> Pair("sign", EncryptUtils.md5Hex(sb.toString() + pubKey))
        }

    }


}

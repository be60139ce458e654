/*
 * Uploads stored ad events to the tracking server in one batch. flush hands the shared UploadTask
 * to a thread pool, and the task builds a SubmitDataModel through the fill helpers. It then turns
 * the model into JSON, gzips it and posts it to a signed URL. A key from each response header is
 * kept in prefs and sent back on the next request. When the server answers with code 0, the stored
 * events are cleared, and any returned config is saved and applied through
 * EventDispatcher.applyConfig.
 */
package cn.branonex.adstatistic.api

import android.os.AsyncTask
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import cn.branonex.adstatistic.AdStatistic
import cn.branonex.adstatistic.db.AdEventDbUtils
import cn.branonex.adstatistic.event.EventDispatcher
import cn.branonex.adstatistic.model.AdDataModel
import cn.branonex.adstatistic.model.AppInfo
import cn.branonex.adstatistic.model.BaseInfo
import cn.branonex.adstatistic.model.DeviceInfo
import cn.branonex.adstatistic.model.ResultDataModel
import cn.branonex.adstatistic.model.SubmitDataModel
import cn.branonex.adstatistic.utils.AdDeviceInfo
import cn.branonex.adstatistic.utils.AdHttpStatistic
import cn.branonex.adstatistic.utils.AdStatisticPrefs
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DeviceUuidFactory
import com.dratetia.support.clutils.utils.NetworkUtils
import com.dratetia.support.clutils.utils.SignUtils
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.zip.GZIPOutputStream

object StatisticApi {

    /**
     * Created on first use and shared by the upload and saveConfig, both for serialising and for
     * parsing the response.
     */
    private val gson by lazy { Gson() }

    /**
     * One shared instance serves every flush and keeps no state of its own. Flushes run one at a
     * time, so no two uploads send the same stored events.
     */
    private object UploadTask : Runnable {
        @Synchronized
        override fun run() {
            try {
                //如果未存储到本地记录，不进行提交操作
                val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                // With no stored events nothing is built or sent, so an empty batch never reaches
                // the server.
                if (dbUtils.count() <= 0) {
                    return
                }

                val dataModel = SubmitDataModel()
                //app
                fillApp(dataModel)
                //fillBase
                fillBase(dataModel)
                //渠道标志
                fillPlan(dataModel)
                //设备信息
                fillDevice(dataModel)
                //事件埋点信息
                fillEvent(dataModel)
                //解析数据
                val json = gson.toJson(dataModel)
                Log.i("AdStatisticEvent", "当前提交>>${json}")


                // The JSON is encoded as UTF-8 and gzipped in memory. finish writes the gzip
                // trailer, so the compressed bytes are only complete once the stream is finished
                // and closed, before toByteArray.
                val charset = Charset.forName("utf-8")
                val bytes = json.toByteArray(charset)
                // The buffer starts at the uncompressed size and grows if the output needs more.
                val bos = ByteArrayOutputStream(bytes.size)
                val gzipStream = GZIPOutputStream(bos)
                gzipStream.write(bytes)
                gzipStream.flush()
                gzipStream.finish()
                gzipStream.close()
                val sendData = bos.toByteArray()

                // The sign in the URL is computed over the uncompressed JSON, not over the gzipped
                // bytes that are sent.
                val httpRequest = AdHttpStatistic.post(getUrl(json))

                // The body is raw gzip bytes labelled as a generic byte stream; the connect and
                // read timeouts are 30000 ms each.
                httpRequest.contentType("application/octet-stream")
                httpRequest.connectTimeout(30000)
                httpRequest.readTimeout(30000)

                // A key saved from an earlier response is sent back in the CL-Cake header. The
                // header is skipped when no key is stored or the key is blank.
                val cakeKey = AdStatisticPrefs.getCakeKey(AdStatistic.getAppContext())
                if (cakeKey != null && cakeKey.isNotBlank()) {
                    httpRequest.header("CL-Cake", cakeKey)
                }
                httpRequest.send(sendData)

                val result = httpRequest.body()

                // A non-blank X-CL-Cake response header replaces the stored key, so the next
                // upload sends the newest value.
                val cakeKeyResponse = httpRequest.header("X-CL-Cake")
                if (cakeKeyResponse != null && cakeKeyResponse.isNotBlank()) {
                    AdStatisticPrefs.saveCakeKey(AdStatistic.getAppContext(), cakeKeyResponse)
                }

                Log.i("AdStatisticEvent", "请求结果>>${result}")

                //如果数据保存成功，清空本地数据
                if (!TextUtils.isEmpty(result)) {
                    // Events are cleared only when the body parses and its code is exactly 0. Any
                    // other code or an empty body leaves them stored for the next flush, and a
                    // parse error does the same through the catch below.
                    val model = gson.fromJson<ResultDataModel>(result, ResultDataModel::class.java)
                    if (model != null && model.code != null && model.code == 0) {
                        AdEventDbUtils.getInstance(AdStatistic.getAppContext()).clear()
                        saveConfig(model.data)
                    }
                }
                bos.close()
            } catch (e: Exception) {
                // Every failure, including network and JSON errors, is only logged; the stored
                // events stay in the database for a later flush.
                Log.i("AdStatisticEvent", "Exception>>${e.message}")
            }
        }
    }

    /**
     * Returns at once; the upload runs on the shared AsyncTask pool, and overlapping calls wait on
     * UploadTask's lock.
     */
    fun flush() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(UploadTask)
    }

    /**
     * 保存配置
     */
    private fun saveConfig(data: AdDataModel?) {
        // Returns when data is null or allConfig is null or empty, so such a response never
        // overwrites a saved config.
        if (data?.allConfig.isNullOrEmpty()) {
            return
        }
        // The whole data model is stored as JSON, and applyConfig reparses it from prefs.
        val json = gson.toJson(data)
        AdStatisticPrefs.saveConfig(
                json
        )
        //数据保存了以后应用数据到本地
        EventDispatcher.applyConfig()
    }

    private fun fillBase(model: SubmitDataModel) {
        val androidId = AdDeviceInfo.deviceId(AdStatistic.getConfig().application.applicationContext)
        // Any connection that is not wifi, including none at all, is reported as cell.
        val network = if (NetworkUtils.isWifi(AdStatistic.getConfig().application.applicationContext)) "wifi" else "cell"
        val systemVersion = AdDeviceInfo.osVersion()
        val deviceModel = AdDeviceInfo.model()
        val appVersion = AdStatistic.getConfig().appVersion
        val userName = AdStatistic.getConfig().appName
        val appId = AdStatistic.getConfig().appId
        model.base = BaseInfo(androidId, network, systemVersion, deviceModel, appVersion, userName, appId)
    }

    private fun fillDevice(model: SubmitDataModel) {
        var androidId = ""
        try {
            // Any exception from this lookup leaves androidId as an empty string instead of
            // failing the upload.
            androidId = Settings.Secure.getString(AdStatistic.getConfig().application.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            androidId = ""
        }
        val manufacturer = AndroidUtils.getManufacturer(AdStatistic.getConfig().application)
        val systemVersion = AndroidUtils.getSystemVersion(AdStatistic.getConfig().application)
        val deviceId = DeviceUuidFactory.getInstance(AdStatistic.getConfig().application).getDeviceUuid().toString()
        val deviceModel = AndroidUtils.getModel(AdStatistic.getConfig().application)
        // The third DeviceInfo argument is always passed as null.
        model.device = DeviceInfo("Android", manufacturer, null, systemVersion, deviceId, deviceModel, androidId)
    }

    private fun fillEvent(model: SubmitDataModel) {
        // Reads the stored events; clear() after a successful response removes them from the
        // database.
        model.event = AdEventDbUtils.getInstance(AdStatistic.getConfig().application).getEvents()
    }

    private fun fillPlan(model: SubmitDataModel) {
        model.plan = AdStatistic.getConfig().appChannel
    }

    private fun fillApp(model: SubmitDataModel) {
        model.app = AppInfo(AdDeviceInfo.packageName(AdStatistic.getConfig().application))
    }

    private fun getUrl(body: String): String {
        // The signature is taken over the JSON followed by a fixed suffix, and it is built from
        // the same string that is gzipped as the body.
        val sign = SignUtils.sign("${body}SIGN_SALT_PLACEHOLDER")
        // When isTestServer is true, the test host is used. The channel value is appended without URL
        // encoding.
        return "${if (AdStatistic.isTestServer()) "http://track-test.example" else "https://track.example"}/track/event?sign=${sign}&appChannel=${AdStatistic.getConfig().appChannel}"
    }
}

/*
 * Creates one shared Retrofit client for the v3 REST API the first time this object is touched.
 * The OkHttp client attaches the header interceptor and a hostname verifier, Gson parses
 * responses, and RxJava2 turns most calls into Observables. Initialisation reads MSLayer.sRoot
 * with !!, so the root must be set before first access or the object fails to load. A helper
 * builds a TLS socket factory that trusts only two CA certificates bundled in assets, and a trust
 * manager class adds a leaf validity check before platform validation.
 */
package com.ys7.mobilesensor.resful

import android.content.Context

import com.ys7.mobilesensor.MSLayer
import com.ys7.mobilesensor.resful.response.ResultLicense
import com.ys7.mobilesensor.resful.response.ResultUpgradeInfo

import io.reactivex.Observable

import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

object RetrofitApiClient {
    var sV3Api: V3Api? = null
    var sRetrofitV3: Retrofit? = null

    /**
     * Runs once, on first access to RetrofitApiClient.
     */
    init {
        var okHttpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        okHttpClientBuilder.hostnameVerifier(MSHostnameVerifier())
                .addInterceptor(CommonParamInterceptorV3())
        sRetrofitV3 = Retrofit.Builder()
                .baseUrl(MSLayer.sRoot!!)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        // Retrofit.create builds a proxy implementing V3Api from its annotations.
        sV3Api = if (null != sRetrofitV3) sRetrofitV3!!.create(V3Api::class.java) else null
    }

    interface V3Api {
        /**
         * Sent as a form-encoded body whose four fields carry the annotated names.
         */
        @POST("/v3/phoneSensors/v2/deviceIdentifier")
        @FormUrlEncoded
        fun getLicenseInfo(@Field("signature1") signature1: String,
                           @Field("signature2") signature2: String,
                           @Field("signature3") signature3: String,
                           @Field("checkCode") checkCode: String): Observable<ResultLicense>

        @GET("/v3/clients/v1/config/version/check")
        fun check(): Observable<ResultUpgradeInfo>

        @Streaming
        @GET
        fun download(@Url fileUrl: String): retrofit2.Call<ResponseBody>
    }

    /**
     * Builds a socket factory whose trust is limited to the two bundled certificates, not the
     * system store.
     */
    private fun createSSLSocketFactoryByCert(context: Context): SSLSocketFactory {
        val inputStreamList = ArrayList<InputStream>()
        inputStreamList.add(context.assets.open("entrust_ca.cer"))
        inputStreamList.add(context.assets.open("entrust_2048_ca.cer"))

        val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
        val keyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null creates an empty keystore that then holds only the bundled
        // certificates.
        keyStore.load(null)
        var index: Int = 0
        for (certStream in inputStreamList) {
            // The running index gives each certificate a distinct alias, "0" then "1".
            keyStore.setCertificateEntry(index.toString(), cf.generateCertificate(certStream))
            certStream.close()
            index++
        }

        val sslContext: SSLContext = SSLContext.getInstance("TLS")
        val trustManagerFactory: TrustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)
        // With null key managers, no client certificate is offered.
        sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())
        return sslContext.socketFactory
    }

    /**
     * Accepts a server only if its first certificate is within its validity dates and the platform
     * trust store accepts the whole chain.
     */
    class MSX509TrustManage : X509TrustManager {
        // Platform trust store used to validate the server's certificate chain
        private val systemTrustManager: X509TrustManager by lazy {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null keystore makes the factory use the platform's default trust anchors.
            factory.init(null as KeyStore?)
            factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        @Override
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            // For client chains only the first certificate's dates are checked; the !! throws on a
            // null chain.
            chain!![0].checkValidity()
        }

        @Override
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            chain!![0].checkValidity()
            systemTrustManager.checkServerTrusted(chain, authType)
        }

        @Override
        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }

    /**
     * Accepts a host only when both checks pass, so a name the default verifier accepts is still
     * refused without the required substring.
     */
    class MSHostnameVerifier : HostnameVerifier {
        private fun checkHostName(hostname: String?): Boolean {
            // contains matches anywhere in the name, not only as a suffix.
            if (null != hostname && hostname.contains(".vendor.example")) {
                return true
            }
            return false
        }

        @Override
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            return checkHostName(hostname)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }

    }
}

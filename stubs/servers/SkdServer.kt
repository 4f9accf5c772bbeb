// Stand-in for the SKD server, which commands the gates and is not rebuilt: okhttp's MockWebServer
// on loopback with the two calls that GateWidgetService makes. For the example and the tests only.
package stubs

import java.net.InetAddress

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.json.JSONObject

class SkdServer(private val devices: Set<String>, var token: String, var refreshToken: String) : Dispatcher(), AutoCloseable {

    private val server = MockWebServer()
    private var issued = 0

    init {
        server.dispatcher = this
        server.start(InetAddress.getLoopbackAddress(), 0)
    }

    val url: String get() = server.url("/").toString()
    val requestCount: Int get() = server.requestCount

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path ?: ""
        if (path == "/api/v1/users/tokens/refresh") {
            if (JSONObject(request.body.readUtf8()).optString("refresh_token") != refreshToken) {
                return MockResponse().setResponseCode(401)
            }
            issued++
            token        = "access-$issued"
            refreshToken = "refresh-$issued"
            return MockResponse().setBody(JSONObject().put("access_token", token).put("refresh_token", refreshToken).toString())
        }
        val device = Regex("/api/v1/skd/devices/([^/]+)/gate/open").matchEntire(path)?.groupValues?.get(1)
        val code = when {
            request.method != "POST" || device == null              -> 404
            request.getHeader("Authorization") != "Bearer $token" -> 401
            device !in devices                                      -> 404
            else                                                    -> 200
        }
        return MockResponse().setResponseCode(code)
    }

    override fun close() = server.shutdown()
}

package host.links

import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Stand-in for the links server (an outside service): serves the files of one folder under
 * /commonlinks/ on this machine's loopback address. A missing file answers 404.
 */
class LinksServer(port: Int, private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/commonlinks/") { exchange ->
            val file = File(folder, exchange.requestURI.path.removePrefix("/commonlinks/"))
            val body = if (file.isFile && file.parentFile == folder) file.readBytes() else null
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
    }

    /** Another service on the same server: the app's services share one base URL with the links. */
    fun context(path: String, handler: HttpHandler) = apply { server.createContext(path, handler) }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

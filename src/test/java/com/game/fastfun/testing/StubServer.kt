package com.game.fastfun.testing

import java.io.File
import java.net.URL

/** Starts stubs/server.py on a free loopback port and points the app's placeholder hosts at it. */
object StubServer {
    private var process: Process? = null
    var port = 0
        private set

    @Synchronized
    fun start(): StubServer {
        if (process == null) {
            val p = ProcessBuilder("python3", File("stubs/server.py").absolutePath, "--port", "0")
                .redirectErrorStream(true).start()
            val line = p.inputStream.bufferedReader().readLine() ?: error("stub server did not start")
            port = line.substringAfter("listening on ").trim().toInt()
            process = p
            Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        }
        System.setProperty("fastfun.hosts", "127.0.0.1:$port")
        return this
    }

    /** What the stand-ins recorded so far, as the JSON text of GET /__received__. */
    fun received(): String = URL("http://127.0.0.1:$port/__received__").readText()
}

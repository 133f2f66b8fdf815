/*
 * Replaces Android's local sockets with in-process ones for Robolectric tests. A server registers
 * a queue under its name in a shared map. A client's connect opens two pipes, keeps one end of
 * each and queues a second socket holding the other ends for the server's accept. The server must
 * exist before a client connects to its name.
 */
package com.ys7.mobilesensor.alarms

import android.net.LocalServerSocket
import android.net.LocalSocket
import android.net.LocalSocketAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.Channels
import java.nio.channels.Pipe
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

/**
 * Local sockets within the process, which Robolectric doesn't provide: a server is known by its
 * name, and a client's connect hands it a socket whose streams are pipes to the client's.
 */
@Implements(LocalServerSocket::class)
class ShadowLocalServerSocket {
    private lateinit var name: String

    @Implementation
    fun __constructor__(name: String) {
        this.name = name
        // A second server of the same name replaces the queue, dropping sockets not yet accepted.
        servers[name] = LinkedBlockingQueue()
    }

    @Implementation
    fun accept(): LocalSocket = servers.getValue(name).take()

    @Implementation
    fun close() {
        // After this, connect to the name throws IOException.
        servers.remove(name)
    }

    companion object {
        val servers = ConcurrentHashMap<String, BlockingQueue<LocalSocket>>()
    }
}

@Implements(LocalSocket::class)
class ShadowLocalSocket {
    /**
     * Null until connect sets them, so an unconnected socket's getters return null.
     */
    private var input: InputStream? = null
    private var output: OutputStream? = null

    @Implementation
    fun __constructor__() {
    }

    @Implementation
    fun connect(endpoint: LocalSocketAddress) {
        val server = ShadowLocalServerSocket.servers[endpoint.name] ?: throw IOException("connection refused")
        val toServer = Pipe.open()
        val toClient = Pipe.open()
        output = Channels.newOutputStream(toServer.sink())
        input = Channels.newInputStream(toClient.source())
        val accepted = LocalSocket()
        // The accepted socket takes the opposite pipe ends, so each side's output feeds the
        // other's input.
        Shadow.extract<ShadowLocalSocket>(accepted).let {
            it.input = Channels.newInputStream(toServer.source())
            it.output = Channels.newOutputStream(toClient.sink())
        }
        // Queued only after its streams are set, so accept never hands out a socket without
        // streams.
        server.put(accepted)
    }

    @Implementation
    fun getInputStream(): InputStream? = input

    @Implementation
    fun getOutputStream(): OutputStream? = output

    @Implementation
    fun close() {
        input?.close()
        output?.close()
    }
}

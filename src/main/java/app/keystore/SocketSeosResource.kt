/*
 * Carries APDU traffic for the mobile-keys library over one TCP socket to the URI's host and port.
 * open connects it, read and write then exchange commands and results, and close ends it; a closed
 * java.net.Socket cannot reconnect, so an instance serves one session. Stream access and closing
 * go through reflection with names computed at run time, and I/O failures surface as
 * SeosResourceException wrapping the cause.
 */
package app.keystore

import android.net.Uri
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

/**
 * bufferSize caps how many bytes one read can return as a command; the default is 1024 × 1024.
 */
class SocketSeosResource(private val parameters: NetworkParameters, private val uri: Uri, bufferSize: Int = 1048576) : SeosResource {
    /**
     * The read timeout is set here, before connect, so every blocking read in read() fails with
     * SocketTimeoutException after packetTimeout milliseconds.
     */
    private val socket: Socket = Socket().apply { soTimeout = parameters.packetTimeout() }
    /**
     * Reused by every read; only the bytes each call received are copied out.
     */
    private val buffer: ByteArray = ByteArray(bufferSize)

    override fun open() {
        try {
            // A URI without a host throws NullPointerException here, which is not an IOException
            // and so leaves open unwrapped.
            val host = uri.host!!
            // Uri.getPort gives -1 when the URI names no port, and InetSocketAddress rejects that
            // with IllegalArgumentException, which is also rethrown as is.
            val port = uri.port
            socket.connect(InetSocketAddress(host, port), parameters.connectionTimeout())
        } catch (ex: Exception) {
            // SocketTimeoutException is a subclass of IOException, so a connect timeout and any
            // other I/O failure both become SeosResourceException.
            when (ex) {
                is IOException, is SocketTimeoutException ->
                    throw SeosResourceException(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d050c9).toChar(),
                        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d050f4).toChar(),
                        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60b9).toChar()), ex)
                else -> throw ex
            }
        }
    }

    override fun close() {
        try {
            // The inner try unwraps InvocationTargetException so an IOException raised by the
            // invoked method reaches the outer catch; reflection failures such as a missing class
            // or method propagate unchanged.
            try {
                Class.forName(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6016).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7f7.toInt()).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ae.toInt()).toChar()))
                    .getMethod(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05048).toChar(),
                        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60b0).toChar()))
                    .invoke(socket)
            } catch (ite: InvocationTargetException) {
                throw ite.cause!!
            }
        } catch (ex: IOException) {
            throw SeosResourceException(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6070).toChar(),
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a60.toInt()).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05068).toChar()), ex)
        }
    }

    /**
     * Returns null once the peer has closed the stream, otherwise one parsed command per
     * successful read.
     */
    override fun read(): ApduCommand? {
        try {
            // The reflective call must yield an InputStream, or the cast throws
            // ClassCastException, which the catch below passes on unchanged.
            val input = try {
                Class.forName(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45afb.toInt()).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ab.toInt()).toChar()))
                    .getMethod(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0507c).toChar(),
                        (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a09.toInt()).toChar(),
                        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506c).toChar()))
                    .invoke(socket)
            } catch (ite: InvocationTargetException) {
                throw ite.cause!!
            } as InputStream
            // One read call is taken as one whole command: if it returns 5, bytes 0 to 4 are
            // parsed; -1 (end of stream) gives null instead.
            return input.read(buffer).takeIf { it != -1 }?.let { ApduCommand.parse(buffer.copyOfRange(0, it)) }
        } catch (ex: Exception) {
            when (ex) {
                is IOException, is SocketTimeoutException ->
                    throw SeosResourceException(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6030).toChar(),
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed71e.toInt()).toChar(),
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7af.toInt()).toChar()), ex)
                else -> throw ex
            }
        }
    }

    override fun write(result: ApduResult) {
        try {
            val output = try {
                Class.forName(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60aa).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed763.toInt()).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506b).toChar()))
                    .getMethod(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05056).toChar(),
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed79e.toInt()).toChar(),
                        (0xfcf45aa9.toInt() xor u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477()).toChar()))
                    .invoke(socket)
            } catch (ite: InvocationTargetException) {
                throw ite.cause!!
            } as OutputStream
            output.write(result.toBytes())
        } catch (ex: IOException) {
            // Only IOException is wrapped; a failed cast or reflection lookup propagates as
            // thrown.
            throw SeosResourceException(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05050).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60b8).toChar()), ex)
        }
    }
}

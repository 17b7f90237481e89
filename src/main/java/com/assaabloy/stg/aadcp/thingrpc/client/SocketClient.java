/*
 * Opens a ThingRPC client session over TCP from a connect string of key=value pairs joined by '&'.
 * connect parses the string, requires 'server', and chooses between a plain link and an encrypted
 * one. In the encrypted case it runs a salt-channel handshake with the server key taken from
 * 'verify'. The resulting channel, with the socket as the thing it closes, goes into a
 * ClientSession that is built and started before it is returned.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.common.SaltLibKeyRef;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.Hex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import saltchannel.CryptoLib;
import saltchannel.SocketChannel;
import saltchannel.v2.SaltClientSession;

public final class SocketClient {

    public static final int DEFAULT_TCP_PORT = 2033;
    public static final int CONNECT_TIMEOUT = 3000;
    public static final String VERIFY = "verify";

    private SocketClient() {
    }

    /**
     * @param clientKeyPair identity of client.
     * @param connectString format: 'server=192.168.1.42&amp;port=2023&amp;verify=004f849133b93591e3c77f182054e35b2edae607a4709ac104054ea8eace6838'
     * where 'verify' is the server's public key as a hex string. Alternative format: 'server=127.0.0.1&amp;clear=true' which connects
     * unencrypted
     * @param serializer
     * @return ClientSession, a started session connected with a {@link com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel} to the server.
     * @throws IOException
     */
    public static ClientSession connect(SaltLibKeyRef clientKeyPair, String connectString, ThingRpcDomainSerializer serializer) throws IOException {
        // The overload below accepts any CryptoLib, whose getRand() result is handed to
        // setEncKeyPair during the handshake.
        return connect(CryptoLib.createSecure(), clientKeyPair, connectString, serializer);
    }

    public static ClientSession connect(CryptoLib crypto, SaltLibKeyRef clientKeyPair, String connectString, ThingRpcDomainSerializer serializer) throws IOException {
        if (connectString == null) {
            throw new IllegalArgumentException("connectString is null");
        }
        Map<String, String> map = parse(connectString);
        if (!map.containsKey("server")) {
            throw new IllegalArgumentException("missing 'server' from connect string, " + connectString);
        }

        boolean clear = isClear(map);
        String verify = getVerify(map, clear);
        // Key parsing happens before any socket is opened, so a malformed 'verify' value fails
        // without touching the network; with clear=true, verify becomes "false" and the key stays
        // null.
        byte[] serverPublicKey = getServerPublicKey(connectString, map, verify);

        Socket socket = getServerSocket(map);

        byte[] serverSigKey = null;
        SaltChannelWrapper byteChannel;
        if (clear) {
            // In clear mode the socket stream is used with no handshake, and serverSigKey stays
            // null.
            byteChannel = new SaltChannelWrapper(new SocketChannel(socket), socket);
        } else {
            // handshakeDone lets the finally block close the socket only when session setup threw.
            // On success the socket stays open, owned by byteChannel, whose close() closes it.
            boolean handshakeDone = false;
            try {
                SaltClientSession session = new SaltClientSession(clientKeyPair, new SocketChannel(socket));
                session.setWantedServer(serverPublicKey);
                session.setEncKeyPair(crypto.getRand());
                session.handshake();
                byteChannel = new SaltChannelWrapper(session.getChannel(), socket);
                serverSigKey = session.getServerSigKey();
                handshakeDone = true;
            } finally {
                if (!handshakeDone) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                        // The original failure is the one passed on.
                    }
                }
            }
        }

        // thingPublicKey gets the server signature key read from the session after the handshake,
        // or null in clear mode.
        return ClientSession.builder(serializer)
                .byteChannel(byteChannel)
                .thingPublicKey(serverSigKey)
                .build()
                .startWithNoDelegations();
    }

    private static boolean isClear(Map<String, String> map) {
        boolean clear = false;
        // Only the exact lowercase value "true" turns clear mode on; "TRUE", "1" or a missing key
        // all leave it off.
        if (map.containsKey("clear") && "true".equals(map.get("clear"))) {
            clear = true;
        }
        return clear;
    }

    private static String getVerify(Map<String, String> map, boolean clear) {
        String verify;
        if (clear) {
            // In clear mode any given 'verify' is ignored, and the marker "false" makes
            // getServerPublicKey return null.
            verify = "false";
        } else if (!map.containsKey(VERIFY)) {
            throw new IllegalArgumentException("bad connect string, missing 'verify'");
        } else {
            verify = map.get(VERIFY);
        }
        return verify;
    }

    private static int getPort(Map<String, String> map) {
        int port = DEFAULT_TCP_PORT;
        if (map.containsKey("port")) {
            try {
                String str = map.get("port");
                port = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad connect string format, port not a number", e);
            }
        }
        return port;
    }

    private static Socket getServerSocket(Map<String, String> map) throws IOException {
        int port = getPort(map);
        String serverName = map.get("server");
        InetSocketAddress sockaddr = new InetSocketAddress(serverName, port);
        Socket socket = new Socket();
        socket.setTcpNoDelay(true);
        socket.connect(sockaddr, CONNECT_TIMEOUT);
        // connect waits at most CONNECT_TIMEOUT (3000 ms), after which a read timeout of 0 means
        // reads block without limit.
        socket.setSoTimeout(0);
        return socket;
    }

    private static byte[] getServerPublicKey(String connectString, Map<String, String> map, String verify) {
        byte[] serverPublicKey;
        // A 'verify' of "false" also gives a null key when clear is off, so the encrypted
        // handshake then gets null as its wanted server.
        if ("false".equals(verify)) {
            serverPublicKey = null;
        } else {
            try {
                String str = map.get(VERIFY);
                serverPublicKey = Hex.toBytes(str);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("bad 'verify' param in connect string, " + connectString, e);
            }
        }
        return serverPublicKey;
    }

    /**
     * @param connectString format: 'server=192.168.1.42&amp;port=2023&amp;verify=004f849133b93591e3c77f182054e35b2edae607a4709ac104054ea8eace6838'
     * where 'verify' is the server's public key as a hex string. Alternative format: 'server=127.0.0.1&amp;clear=true' which connects
     * unencrypted
     * @return the key/value pairs of the connect string
     */
    public static Map<String, String> parse(String connectString) {
        Map<String, String> map = new ConcurrentHashMap<>();
        // Splits on '&', then each pair on '='. Every pair must give exactly two parts, so
        // 'server=a&port=2023' gives {server=a, port=2023}. 'x', 'x=' or a value containing '=' is
        // rejected, as is an empty string. A repeated key keeps its last value.
        String[] kvPairs = connectString.split("&");
        for (String kvStr : kvPairs) {
            String[] kv = kvStr.split("=");
            if (kv.length != 2) {
                throw new IllegalArgumentException("bad connect string, " + connectString);
            }
            map.put(kv[0], kv[1]);
        }
        return map;
    }

}

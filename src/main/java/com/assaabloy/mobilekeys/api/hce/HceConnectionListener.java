package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/**
 * Told of NFC sessions with a reader (registered through {@link HceConnectionCallback}).
 */
public interface HceConnectionListener {
    void onHceSessionOpened();

    void onHceSessionClosed(int status);

    void onHceSessionInfo(ReaderConnectionInfoType info);
}

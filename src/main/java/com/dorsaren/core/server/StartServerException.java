/*
 * Unchecked error whose message carries the port that a server failed to start on.
 */
package com.dorsaren.core.server;

public final class StartServerException extends RuntimeException {
    public StartServerException(int port) {
        super("Can`t start server on port=" + port);
    }
}

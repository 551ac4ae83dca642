/*
 * Three socket outcomes: connected, connection failed, or link failed.
 */
package com.lanletix.memo.event;

public enum SocketEvent {
    SOCKET_CONNECTION_SUCCESS, SOCKET_CONNECTION_FAIL, SOCKET_LINK_FAIL
}

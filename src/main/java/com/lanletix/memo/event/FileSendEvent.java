/*
 * Two-state result of sending a file, Success or Fail, with no payload.
 */
package com.lanletix.memo.event;

public enum  FileSendEvent {
    Success, Fail
}

/*
 * Marker interface with no methods; Request does not implement it.
 */
package com.lanletix.memo.net;

public interface IRequest {
}

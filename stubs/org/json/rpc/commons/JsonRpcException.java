/*
 * Stand-in for the JSON-RPC client library: the unchecked failure of a call, thrown when the server
 * can't be reached or answers with an error.
 */
package org.json.rpc.commons;

public class JsonRpcException extends RuntimeException {
    public JsonRpcException(String message) {
        super(message);
    }

    public JsonRpcException(Throwable cause) {
        super(cause);
    }
}

/*
 * Stand-in for the JSON-RPC client library, under the name the app calls: the unchecked failure
 * of a call, thrown when the server can't be reached or answers with an error.
 */
package a.a.a.b;

public class b extends RuntimeException {
    public b(String message) {
        super(message);
    }

    public b(Throwable cause) {
        super(cause);
    }
}

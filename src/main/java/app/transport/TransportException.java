/*
 * A checked exception for transport failures that can carry a string code and arbitrary data; the
 * constructors set only the message and cause, leaving both fields null.
 */
package app.transport;

public class TransportException extends Exception {

    public String code;

    public Object data;

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Throwable cause) {
        super(cause);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}

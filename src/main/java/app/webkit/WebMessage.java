/*
 * Immutable message that carries either a string or a byte array, plus optional ports; type
 * records which one. Each data getter checks type and throws IllegalStateException when the wrong
 * accessor is used.
 */
package app.webkit;

import java.util.Objects;

public class WebMessage {
    // 0 = String, 1 = ArrayBuffer
    public final int type;

    public final String stringData;

    public final byte[] arrayBuffer;

    /**
     * Null when a constructor without ports was used.
     */
    public final MessagePort[] ports;

    public WebMessage(String message) {
        this(message, null);
    }

    public WebMessage(String message, MessagePort[] ports) {
        this.stringData = message;
        this.arrayBuffer = null;
        this.ports = ports;
        this.type = 0;
    }

    public WebMessage(byte[] arrayBuffer) {
        this(arrayBuffer, null);
    }

    /**
     * A byte array is required here, while the string constructors accept a null message.
     */
    public WebMessage(byte[] arrayBuffer, MessagePort[] ports) {
        Objects.requireNonNull(arrayBuffer);
        this.arrayBuffer = arrayBuffer;
        this.stringData = null;
        this.ports = ports;
        this.type = 1;
    }

    /**
     * Throws when the requested accessor does not match; for example, getStringData on a
     * byte-array message passes 0 against type 1 and throws.
     */
    public final void checkType(int expectedType) {
        if (expectedType != type) {
            throw new IllegalStateException(
                    "Wrong data accessor type detected. "
                    + typeName(getType()) + " expected, but got "
                    + typeName(expectedType));
        }
    }

    public byte[] getArrayBuffer() {
        checkType(1);
        Objects.requireNonNull(arrayBuffer);

        return arrayBuffer;
    }

    public String getStringData() {
        checkType(0);
        return stringData;
    }

    public MessagePort[] getPorts() {
        return ports;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Used only for the mismatch message; any value other than 0 or 1 gives Unknown.
     */
    public final String typeName(int type) {
        switch(type) {
            case 1:
                return "ArrayBuffer";
            case 0:
                return "String";
            default:
                return "Unknown";
        }
    }

}

package com.belritia.openaccess.synchronous;

/**
 * @param <T> The type of data. This can either be DataSet or Collection&lt;DataView&gt;.
 */
public final class Response<T> {

    private final Status status;
    private final T data;

    /**
     * Timeout still carries whatever data arrived before the wait ended. Success means the
     * preferred size was reached.
     */
    public enum Status {
        Timeout, Success
    }

    /**
     * Package-private, so only Request creates responses.
     */
    Response(Status statusParam, T dataParam) {
        this.status = statusParam;
        this.data = dataParam;
    }

    public T getData() {
        return data;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Response{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }
}

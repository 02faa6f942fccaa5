package com.gardedor.define.presenter;

/**
 * A interface that can handle a message event.
 *
 * @param <D> the data type that is received from server
 */
public interface MessageView<D> {

    /**
     * Invoked when a result message is received.
     *
     * @param msg the result message
     */
    void showMessage(CharSequence msg);

    /**
     * Invoked when the valid data is received.
     *
     * @param data the valid data
     */
    void showData(D data);
}

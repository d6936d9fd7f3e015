/*
 * Callback with onOk for success and onFailed with an integer code for failure.
 */
package zalviren.com.seekfish.chat.impl;

public interface OutSessionMultiRoomImpl {
    void onOk();
    void onFailed(int code);
}

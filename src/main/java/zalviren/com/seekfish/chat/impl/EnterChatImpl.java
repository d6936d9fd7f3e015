/*
 * Callback with two outcomes and no data: one method for success, one for failure.
 */
package zalviren.com.seekfish.chat.impl;

public interface EnterChatImpl {
    void onSuccess();
    void onFail();
}

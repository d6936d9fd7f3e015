package zalviren.com.seekfish.event;

/**
 * Posted by NetWorkManager when a request fails in a way the whole app must handle. Code 1: the
 * account logged in elsewhere, so this login is over.
 */
public class RequestErrorEvent {

    private int code;

    public RequestErrorEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package zalviren.com.seekfish.event;

/**
 * Asks ChatActivity to stop (1001) or start (1002) the background chat service.
 */
public class BackgroundRuningEvent {

    private int code;

    public BackgroundRuningEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

/*
 * Holder for a single integer code, set once in the constructor and never changed.
 */
package zalviren.com.seekfish.event;

public class FindPasswordEvent {
    private int code;

    public FindPasswordEvent(int code){
        this.code=code;
    }

    public int getCode(){
        return code;
    }
}

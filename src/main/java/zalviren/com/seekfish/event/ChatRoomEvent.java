/*
 * Carries an integer code plus either a JPushMessageBean or a text message; the constructor used
 * decides which payload is set, and the other stays null unless a setter fills it.
 */
package zalviren.com.seekfish.event;

import zalviren.com.seekfish.bean.JPushMessageBean;

public class ChatRoomEvent {

    //用户处在聊天室中时

    public static final  int EVENT_SEND_FLOWER=1111;
    public static final  int EVENT_SEND_FISHGOLD=1112;

    public static final  int IN_CHATING=1113;
    public static final int REFUSE_INVITE=1114;


    /**
     * Any int is accepted; nothing checks it against the constants above.
     */
    private int code;
    private JPushMessageBean messageBean;
    private String strMsg;

    /**
     * Leaves code at 0 and both payloads null until the setters are called.
     */
    public ChatRoomEvent(){

    }

    public ChatRoomEvent(int code ,String strmsg){
        this.code=code;
        strMsg=strmsg;
    }

    public ChatRoomEvent ( JPushMessageBean msgBean, int code ){
        messageBean = msgBean;
        this.code = code;
    }

    public JPushMessageBean getMessageBean(){
        return messageBean;
    }

    public void setMessageBean(JPushMessageBean msgBean ){
        messageBean = msgBean;
    }


    public int getCode(){
        return code;
    }

    public void setCode(int code){
        this.code = code;
    }

    public String getStrMsg() {
        return strMsg;
    }

    public void setStrMsg(String strMsg) {
        this.strMsg = strMsg;
    }
}

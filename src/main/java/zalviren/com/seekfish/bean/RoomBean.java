/*
 * Serializable wrapper pairing one room's info with its list of users; both stay null until set.
 */
package zalviren.com.seekfish.bean;

import java.io.Serializable;
import java.util.List;

public class RoomBean implements Serializable {

    private RoomInfoBean room;
    private List<RoomUserBean> user_list;

    public RoomInfoBean getRoom() {
        return room;
    }

    public void setRoom(RoomInfoBean room) {
        this.room = room;
    }

    /**
     * Returns the stored list itself, so caller changes show up in this bean.
     */
    public List<RoomUserBean> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<RoomUserBean> user_list) {
        this.user_list = user_list;
    }
}

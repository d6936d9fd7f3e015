/*
 * Data holder for one room's details: ids of the room and a user, type, voice fee, three time
 * values, head counts and status. Each field has a plain getter and setter with no validation, so
 * no relation between the counts is enforced. The time values are kept as Strings and are never
 * parsed here.
 */
package zalviren.com.seekfish.bean;

public class RoomInfoBean {

    private long id;
    private long uid;
    private int type;
    private int voice_fee;
    /**
     * Kept as text; any date format comes from whoever sets it.
     */
    private String create_time;
    private String call_end_time;
    private String check_time;
    /**
     * Total and online counts are independent ints; online is not capped at total.
     */
    private int total_peopel;
    private int online_peopel;
    /**
     * Men and women counts are not checked against total_peopel.
     */
    private int sex_man;
    private int sex_woman;
    /**
     * Raw int with no meaning of its values defined in this class.
     */
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVoice_fee() {
        return voice_fee;
    }

    public void setVoice_fee(int voice_fee) {
        this.voice_fee = voice_fee;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCall_end_time() {
        return call_end_time;
    }

    public void setCall_end_time(String call_end_time) {
        this.call_end_time = call_end_time;
    }

    public String getCheck_time() {
        return check_time;
    }

    public void setCheck_time(String check_time) {
        this.check_time = check_time;
    }

    public int getTotal_peopel() {
        return total_peopel;
    }

    public void setTotal_peopel(int total_peopel) {
        this.total_peopel = total_peopel;
    }

    public int getOnline_peopel() {
        return online_peopel;
    }

    public void setOnline_peopel(int online_peopel) {
        this.online_peopel = online_peopel;
    }

    public int getSex_man() {
        return sex_man;
    }

    public void setSex_man(int sex_man) {
        this.sex_man = sex_man;
    }

    public int getSex_woman() {
        return sex_woman;
    }

    public void setSex_woman(int sex_woman) {
        this.sex_woman = sex_woman;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

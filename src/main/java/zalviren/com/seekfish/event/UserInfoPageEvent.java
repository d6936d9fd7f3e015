/*
 * Names one of three pages by index 0 to 2 and carries optional profile values: a signtrue string
 * given at construction, and birthday, gender, nickname and avatar set through setters.
 */
package zalviren.com.seekfish.event;

public class UserInfoPageEvent {
    public static final  int PAGE_1=0;
    public static final  int PAGE_2=1;
    public static final  int PAGE_3=2;

    /**
     * Fixed after construction since no setter exists; any int is accepted, not only the PAGE_
     * constants.
     */
    private int page;
    private String signtrue;

    /**
     * Unset numeric fields stay 0 and strings null, so an unset value cannot be told apart from
     * one set to 0.
     */
    private long birthday;
    private int gender;
    private String NickName;
    private String userAvatar;


    public UserInfoPageEvent(int page){
        this.page=page;
    }

    public UserInfoPageEvent(int page,String signtrue){
        this.page=page;
        this.signtrue=signtrue;
    }

    public int getPage(){
        return page;
    }

    public String getSigntrue() {
        return signtrue;
    }

    public void setSigntrue(String signtrue) {
        this.signtrue = signtrue;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}

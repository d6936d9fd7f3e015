package zalviren.com.seekfish.event;

/**
 * The profile collected over the registration pages (nickname and avatar, birthday, signature).
 * RegisterUserInfoActivity holds one; each page fills in its part.
 */
public class RegisterUserInfoEvent {

    private String nickName;
    private String userAvatar;
    private int gender;
    private long birthday;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }
}

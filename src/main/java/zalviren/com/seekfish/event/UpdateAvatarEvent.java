/*
 * Empty class whose instances carry no data beyond their type.
 */
package zalviren.com.seekfish.event;

/*
    更新用户头像事件
 */
public class UpdateAvatarEvent {
    public UpdateAvatarEvent(){}
}

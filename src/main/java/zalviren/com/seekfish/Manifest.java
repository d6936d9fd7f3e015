/*
 * Holds two custom permission name strings, each prefixed with the app package, for use from code.
 */
package zalviren.com.seekfish;

public final class Manifest {
    public static final class permission {
        //消息推送能力声明
        public static final String RECEIVE_MSG = "zalviren.com.seekfish.permission.RECEIVE_MSG";
        public static final String JPUSH_MESSAGE = "zalviren.com.seekfish.permission.JPUSH_MESSAGE";
    }
}

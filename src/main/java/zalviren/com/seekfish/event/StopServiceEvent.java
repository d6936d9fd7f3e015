/*
 * Empty class with no fields; an instance carries only its type.
 */
package zalviren.com.seekfish.event;

public class StopServiceEvent {

    // 结束服务的事件

    public StopServiceEvent(){}

}

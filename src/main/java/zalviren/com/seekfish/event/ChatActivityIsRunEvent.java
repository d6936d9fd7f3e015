/*
 * Empty class with no fields, so an instance carries only its type.
 */
package zalviren.com.seekfish.event;

public class ChatActivityIsRunEvent {

}

// Stand-in for cn.smssdk.EventHandler (MobTech SMSSDK, not served): receives the results of SMS
// code requests; screens override afterEvent.
package cn.smssdk;

public class EventHandler {

    /** Called on a background thread, as the real SDK does. */
    public void afterEvent(int event, int result, Object data) {
    }
}

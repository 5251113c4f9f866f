// Stand-in for wendu.dsbridge.OnReturnValue (DSBridge library, not served): receives what a page
// handler called through DWebView.callHandler answers.
package wendu.dsbridge;

public interface OnReturnValue<T> {

    void onValue(T retValue);
}

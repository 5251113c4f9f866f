// Stand-in for wendu.dsbridge.CompletionHandler (DSBridge library, not served): how an
// asynchronous Java method registered with DWebView.addJavascriptObject answers the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    void complete(T retValue);

    /** Answers the page with no value. */
    default void complete() {
        complete(null);
    }
}

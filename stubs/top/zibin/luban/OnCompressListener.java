// Stand-in for top.zibin.luban.OnCompressListener (Luban image compression library, not served):
// the callbacks of one file's compression, called on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}

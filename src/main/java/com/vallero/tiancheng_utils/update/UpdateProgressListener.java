/*
 * Receives update events: start, progress values, success and error.
 */
package com.vallero.tiancheng_utils.update;

public interface UpdateProgressListener {
    void start();
    void update(int progres);
    void success();
    void error();
}

package com.pelvinix.onemind.helpers.ui;

/**
 * Reports back to the screen that started a job. Values are Constants.CALLBACK values.
 */
public interface EventCallback {

    void continueLoad(int value);

    void continueLoadMessage(int type, Object value);
}

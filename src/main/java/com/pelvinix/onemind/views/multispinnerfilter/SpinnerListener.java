/*
 * Callback interface whose single method receives the selected KeyPairBoolData items as a list.
 */
package com.pelvinix.onemind.views.multispinnerfilter;

import java.util.List;

public interface SpinnerListener {
    void onItemsSelected(List<KeyPairBoolData> items);
}

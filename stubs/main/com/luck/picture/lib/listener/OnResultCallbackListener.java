// Stand-in for the PictureSelector 2.x SDK's OnResultCallbackListener: answer of a pick / shot request.
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {

    void onResult(List<T> result);

    void onCancel();
}

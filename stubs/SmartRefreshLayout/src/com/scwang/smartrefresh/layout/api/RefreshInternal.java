// Stand-in for SmartRefreshLayout 1.x: the part header and footer share (their view and the state they show).
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorInt;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {

    View getView();

    void setPrimaryColors(@ColorInt int... colors);

    void onStateChanged(RefreshState state);
}

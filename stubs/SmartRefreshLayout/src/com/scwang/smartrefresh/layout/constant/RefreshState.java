// Stand-in for SmartRefreshLayout 1.x: the states a pull goes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish, RefreshFailed,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish, LoadFailed
}

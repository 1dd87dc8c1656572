// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.footer.ClassicsFooter.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ClassicsAbstract;

public class ClassicsFooter extends ClassicsAbstract<ClassicsFooter> implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    @Override
    protected String textOf(RefreshState state) {
        // The library's footer also has a no-more-data text, which this stub never shows.
        switch (state) {
            case PullUpToLoad:
                return "上拉加载更多";
            case ReleaseToLoad:
                return "释放立即加载";
            case Loading:
                return "正在加载...";
            case LoadFinish:
                return "加载完成";
            case LoadFailed:
                return "加载失败";
            default:
                return null;
        }
    }
}

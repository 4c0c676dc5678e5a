/*
 * Base fragment for pull-to-refresh lists. onCreate reads the ranking type from the arguments.
 * onCreateView inflates the ptr_list layout, hands this fragment to the list's a methods as
 * item-click listener and as PullToRefreshBase.c, and keeps the list only through a weak
 * reference. Subclasses reach the list through getRefreshListView, which returns null before
 * onCreateView or after the list is collected.
 */
package com.elvoria.ranking.views.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvoria.common.AppGlobals;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.view.fragment.FragmentTabFactory;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.telrivio.R;

import java.lang.ref.WeakReference;

/**
 * Ptr列表的基础 Fragment
 */
public abstract class PullToRefreshListFragment extends
        FragmentTabFactory
        implements AdapterView.OnItemClickListener, PullToRefreshBase.c<ListView> {

    protected String rankingTypeName;

    /**
     * Weak, so this fragment keeps no strong hold on the list view; callers must check
     * getRefreshListView for null.
     */
    private WeakReference<PullToRefreshListView> listRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // rankingTypeName keys both the ranking request and its cache entry; pages without
        // arguments (the nearby list) leave it null.
        Bundle args = getArguments();
        rankingTypeName = args == null ? null : args.getString("rankingTypeName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ptr_list, container, false);
        PullToRefreshListView listView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);

        // The image library's pause-on-scroll listener with pauseOnScroll false and pauseOnFling
        // true, so image loads pause only during flings.
        listView.a(new PauseOnScrollListener(AppGlobals.imageLoader, false, true));
        listView.a((PullToRefreshBase.c<ListView>) this);
        listView.a((AdapterView.OnItemClickListener) this);

        listRef = new WeakReference<PullToRefreshListView>(listView);

        return root;
    }

    public final PullToRefreshListView getRefreshListView() {
        return listRef == null ? null : listRef.get();
    }

}

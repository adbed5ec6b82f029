/*
 * Adds pull-to-refresh and load-more rows to a ListView. Pulling down from the top of the list
 * reveals a hidden header, which moves through DONE, PULL, RELEASE and REFRESHING; letting go in
 * RELEASE calls OnRefreshListener. The footer row appears only once a load listener is set. It
 * starts a load on click or, with auto loading on, when the list comes to rest with the footer in
 * view. Callers end each round with onRefreshComplete, onLoadMoreComplete or noMaorMessage, which
 * clear the loading flag that blocks a second load.
 */
package com.jx.chebaobao.listpull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jx.chebaobao.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部是唯一的 header 行，所以条目位置比数据下标大 1；
 * 头部和底部行都不可点选，不会传给 OnItemClickListener。
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0;// 头部收起
	private static final int PULL = 1;// 下拉中，松手不刷新
	private static final int RELEASE = 2;// 下拉够了，松手刷新
	private static final int REFRESHING = 3;
	private static final int RATIO = 2;// 手指移动距离与头部拉开距离之比

	private View head;
	private ProgressBar headProgress;
	private TextView headTips;
	/**
	 * Measured once in the constructor; a top padding of minus this value hides the header.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * Y of the touch where pulling began, or -1 while the gesture has not been at the top of the
	 * list.
	 */
	private float startY = -1;

	private View foot;
	private ProgressBar footProgress;
	private TextView footText;
	private boolean autoLoadMore;
	private boolean loading;
	private boolean noMore;
	/** noMaorMessage 刚被调用（同一次结果处理中），这时 onRefreshComplete 不撤销“没有更多” */
	private boolean noMoreNow;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		head = inflater.inflate(R.layout.pull_to_refresh_head, this, false);
		headProgress = (ProgressBar) head.findViewById(R.id.head_progressBar);
		headTips = (TextView) head.findViewById(R.id.head_tipsTextView);
		// measure(0, 0) uses UNSPECIFIED specs, which gives the header's natural height before any
		// layout pass.
		head.measure(0, 0);
		headHeight = head.getMeasuredHeight();
		head.setPadding(0, -headHeight, 0, 0);
		addHeaderView(head, null, false);

		foot = inflater.inflate(R.layout.pull_to_refresh_load_more, this, false);
		footProgress = (ProgressBar) foot.findViewById(R.id.pull_to_refresh_progress);
		footText = (TextView) foot.findViewById(R.id.load_more);
		foot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		// 没有加载更多的列表（如收藏）不显示底部行
		foot.setVisibility(View.GONE);
		addFooterView(foot, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		foot.setVisibility(View.VISIBLE);
	}

	/**
	 * true：滚动到底部时自动加载更多；不论真假，点底部行都会加载
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void onRefreshComplete() {
		loading = false;
		if (!noMoreNow) {
			noMore = false;
			setFoot(false, "加载更多");
		}
		setState(DONE);
	}

	public void onLoadMoreComplete() {
		loading = false;
		setFoot(false, "加载更多");
	}

	/**
	 * 最后一页已加载：底部显示“没有更多了”，不再加载，直到下次刷新
	 */
	public void noMaorMessage() {
		loading = false;
		noMore = true;
		noMoreNow = true;
		// A posted task clears the flag, so it lasts only until the main thread's queue moves on.
		// Calling noMaorMessage before onRefreshComplete in the same callback keeps the last-page
		// state.
		post(new Runnable() {
			public void run() {
				noMoreNow = false;
			}
		});
		setFoot(false, "没有更多了");
	}

	private void loadMore() {
		// Does nothing while a load runs, after the last page, during a refresh, or without a
		// listener.
		if (loadMoreListener != null && !loading && !noMore && state != REFRESHING) {
			loading = true;
			setFoot(true, "正在加载...");
			loadMoreListener.onLoadMore();
		}
	}

	private void setFoot(boolean progress, String text) {
		footProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		footText.setText(text);
	}

	private void setState(int newState) {
		state = newState;
		headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headTips.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
		// PULL and RELEASE leave the padding to onTouchEvent, which follows the finger. DONE hides
		// the header, and REFRESHING shows it at exactly full height.
		if (state == DONE) {
			head.setPadding(0, -headHeight, 0, 0);
		} else if (state == REFRESHING) {
			head.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list back to its top starts tracking in the middle of the
			// gesture.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && refreshListener != null && state != REFRESHING) {
				// Pull is half the finger travel, in whole pixels. With headHeight 100, a
				// 150-pixel drag gives pull 75, state PULL and top padding -25. A 240-pixel drag
				// gives pull 120, state RELEASE and padding 20.
				int pull = (int) (ev.getY() - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headHeight ? RELEASE : PULL);
					head.setPadding(0, pull - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// A refresh clears the load state and the last-page mark, so the footer offers loading
			// again.
			if (state == RELEASE) {
				setState(REFRESHING);
				noMore = false;
				loading = false;
				setFoot(false, "加载更多");
				refreshListener.onRefresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		// The event still reaches ListView, so ordinary scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 有数据行且停在最后一行（底部行）时自动加载
		if (autoLoadMore && scrollState == SCROLL_STATE_IDLE && getCount() > 2
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}

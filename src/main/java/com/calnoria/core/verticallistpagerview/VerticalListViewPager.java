/*
 * Pages vertically through the sections of a ListviewPagerBaseAdapter, each shown by an
 * OverscrollListView. Only three list views exist, and indexToView maps section numbers to
 * whichever view currently shows them. selectedIndex picks the centre view, and its neighbours sit
 * at selectedIndex ± 1. Pulling past a list's top or bottom drags the neighbouring view and a
 * header or footer into sight. Releasing beyond the footer's height starts a SectionAnimator snap
 * and moves the index at once. When the animator reports the change, the view left two sections
 * behind is rebound to the new neighbour ahead.
 */
package com.calnoria.core.verticallistpagerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import com.calnoria.core.toc.multipleissue.grid.MultipleIssueGridTOCAdapter;
import com.calnoria.services.implementations.responses.IssueResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.velmetia.overscroll.OverscrollListView;

public class VerticalListViewPager extends RelativeLayout
{
    /**
     * Called by refreshIndex after a section that has a view was refreshed, and only when the
     * wrapper carries an issue response.
     */
    public interface IndexRefreshedListener
    {
        void onIndexRefreshed(IssueResponse issueResponse);
    }

    /**
     * Maximum overscroll distance of each section list, in dp.
     */
    public static final int MAX_OVERSCROLL_DISTANCE = 140;

	/**
	 * The fixed pool that indexToView recycles: every section view on screen is one of these three
	 * objects.
	 */
	private OverscrollListView[] views = new OverscrollListView[3];
	private ListviewPagerBaseAdapter listviewPagerBaseAdapter;
	private int selectedIndex = 0;
	private OverscrollFooter overscrollFooter;
	private OverscrollHeader overscrollHeader;
	private SectionAnimator sectionAnimator;
    private OverscrollListView.OnTopPullListener onPagerTopPullListener;
    private List<SectionAnimator.SectionChangedListener> sectionChangedListeners = new ArrayList<SectionAnimator.SectionChangedListener>();
    private IndexRefreshedListener indexRefreshedListener;

    public VerticalListViewPager(Context context)
	{
		super(context);
	}

	public VerticalListViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VerticalListViewPager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Header and footer are added before the lists, so they are drawn beneath them. The
	 * SectionAnimator is created last, and until then dispatchTouchEvent swallows all touches.
	 */
	public void setAdapter(ListviewPagerBaseAdapter listviewPagerBaseAdapter)
	{
		this.listviewPagerBaseAdapter = listviewPagerBaseAdapter;
		createFooterView();
        createHeaderView();
        createListViews();
		listviewPagerBaseAdapter.initHeaderFooter(getSelectedIndex(), overscrollFooter, overscrollHeader);
		sectionAnimator = new SectionAnimator(overscrollFooter, overscrollHeader, sectionChangedListener);
	}

	private void createFooterView()
	{
		overscrollFooter = new OverscrollFooter(getContext());
		addView(overscrollFooter, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		overscrollFooter.setVisibility(View.GONE);
	}
    private void createHeaderView()
    {
        overscrollHeader = new OverscrollHeader(getContext());
        addView(overscrollHeader, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        overscrollHeader.setVisibility(View.GONE);
    }

	private void createListViews()
	{
		for (int i = 0; i < views.length; i++)
		{
			// All three views are built at start; with fewer than three sections the spare views
			// show the last section and get no index.
			views[i] = listviewPagerBaseAdapter.getItemView(Math.min(i, listviewPagerBaseAdapter.getSectionCount() - 1), 0, null, this);
			addView(views[i], new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Only the view for the selected index starts visible. The others appear while a pull
			// drags them in.
			if (i != getSelectedIndex())
			{
				views[i].setVisibility(View.GONE);
			}
			views[i].setOnBottomPullListener(onListBottomPullListener);
            views[i].setOnTopPullListener(onListTopPullListener);
            views[i].setOnPullReleaseListener(onPullReleaseListener);
            if (i < listviewPagerBaseAdapter.getSectionCount())
            {
                indexToView.put(i, views[i]);
            }
		}
    }
	
	public void setOnPagerTopPullListener(OverscrollListView.OnTopPullListener onPagerTopPullListener)
	{
		this.onPagerTopPullListener = onPagerTopPullListener;
	}
	
	/**
	 * Keys are section numbers and values are pooled views, with at most three entries. A section
	 * counts as existing for navigation only while it is mapped here.
	 */
	HashMap<Integer, OverscrollListView> indexToView = new HashMap<Integer, OverscrollListView>();

	/**
	 * Ignored while a snap runs or on the last section. The footer is placed before the next view,
	 * because the next view's position depends on the footer's height.
	 */
	OverscrollListView.OnBottomPullListener onListBottomPullListener = new OverscrollListView.OnBottomPullListener()
	{
		public void onPull(float amount)
		{
			if (!sectionAnimator.isAnimatingToNextSection())
			{
				if (!isScrolledToLastSection())
				{
					animateOverscrollFooterBottom();
					translateNextViewOnBottomOversroll();
				}
			}
		}
	};

	OverscrollListView.OnTopPullListener onListTopPullListener = new OverscrollListView.OnTopPullListener()
	{
		public void onPull(float amount)
		{
			if (!sectionAnimator.isAnimatingToNextSection())
			{
				if (!isScrolledToFirstSection())
				{
					translatePrevViewOnTopOversroll();
					animateOverscrollHeaderTop();
					if (onPagerTopPullListener != null)
					{
						onPagerTopPullListener.onPull(amount);
					}
				}
			}
		}
	};

	private OverscrollListView.OnPullReleaseListener onPullReleaseListener = new OverscrollListView.OnPullReleaseListener()
	{
		@Override
		public void onPullRelease(float amount)
		{
			// Amount is negative for an upward pull past the bottom and positive for a downward
			// pull past the top, and both directions use the footer height as threshold. For
			// example, with a 120 px footer, a release at -150 snaps down. The index changes right
			// after the snap starts, so didScrollDown later uses getPrevView to reach the section
			// just left.
			if (amount < -overscrollFooter.getHeight() && !sectionAnimator.isAnimatingToNextSection() && !isScrolledToLastSection())
			{
				sectionAnimator.snapDownToNextSection(getCenterView(), getNextView());
                increaseSelectedIndex();
            }
			else if (amount > overscrollFooter.getHeight() && !sectionAnimator.isAnimatingToNextSection() && !isScrolledToFirstSection())
			{
				sectionAnimator.snapUpToPrevSection(getCenterView(), getPrevView());
                decreaseSelectedIndex();
            }
		}
	};

	private void translatePrevViewOnTopOversroll()
	{
		// The previous view stays hidden until the drag exceeds the header height, so the header
		// alone fills the gap at first.
		if (Math.abs(getCenterView().getTranslationY()) > overscrollHeader.getHeight())
		{
			if (getPrevView().getVisibility() != View.VISIBLE)
			{
				getPrevView().setVisibility(View.VISIBLE);
			}
			// Example: translation 300, height 1000 and header 120 give y = -820. The view's
			// bottom edge then lands at 180, where the header starts (300 - 120).
			getPrevView().setY(getCenterView().getTranslationY() - getCenterView().getHeight() - overscrollHeader.getHeight());
		}
		else
		{
			if (getPrevView().getVisibility() == View.VISIBLE)
			{
				getPrevView().setVisibility(View.GONE);
			}
		}
	}

	private void animateOverscrollHeaderTop()
	{
		overscrollHeader.setY(getCenterView().getTranslationY() - overscrollHeader.getHeight());
		if (overscrollHeader.getVisibility() != View.VISIBLE)
		{
			overscrollHeader.setVisibility(View.VISIBLE);
		}
		// Receives the drag distance in pixels regardless of direction.
		overscrollHeader.seekFlipViewsRotation(Math.abs(getCenterView().getTranslationY()));
	}

	private void translateNextViewOnBottomOversroll()
	{
		if (Math.abs(getCenterView().getTranslationY()) > overscrollFooter.getHeight())
		{
			if (getNextView().getVisibility() != View.VISIBLE)
			{
				getNextView().setVisibility(View.VISIBLE);
			}
			// Example: translation -300, height 1000 and footer 120 give y = 820, right below the
			// footer, which spans 700 to 820.
			getNextView().setY(getCenterView().getTranslationY() + getCenterView().getHeight() + overscrollFooter.getHeight());
		}
		else
		{
			if (getNextView().getVisibility() == View.VISIBLE)
			{
				getNextView().setVisibility(View.GONE);
			}
		}
	}

	private void animateOverscrollFooterBottom()
	{
		overscrollFooter.setY(getCenterView().getTranslationY() + getCenterView().getHeight());
		if (overscrollFooter.getVisibility() != View.VISIBLE)
		{
			overscrollFooter.setVisibility(View.VISIBLE);
		}
		overscrollFooter.seekFlipViewsRotation(Math.abs(getCenterView().getTranslationY()));
	}

	private void decreaseSelectedIndex()
	{
		this.selectedIndex--;
	}

	/**
	 * Detects the end by a missing map entry rather than by comparing with the section count.
	 */
	private boolean isScrolledToLastSection()
	{
		return getNextView() == null;
	}

	private boolean isScrolledToFirstSection()
	{
		return getPrevView() == null;
	}

	private void increaseSelectedIndex()
	{
		this.selectedIndex++;
	}

	/**
	 * Runs after increaseSelectedIndex, so getPrevView is the section just scrolled away from. Its
	 * translation is cleared so it shows unshifted when it comes back into view.
	 */
	private void didScrollDown()
	{
		getPrevView().setTranslationY(0);
		getPrevView().setVisibility(View.GONE);
		overscrollFooter.setY(getPrevView().getHeight());
		initializeNextView();
	}

	private void didScrollUp()
	{
		overscrollHeader.setY(getCenterView().getHeight());
		getNextView().setTranslationY(0);
		getNextView().setVisibility(View.GONE);
		initializePrevView();
	}

	/**
	 * After a move down, the view for selectedIndex - 2 is no longer needed. For example, arriving
	 * at 3 with 1, 2 and 3 mapped, the view of section 1 is rebound to section 4. Nothing happens
	 * when the next section is already mapped or lies past the last one.
	 */
	private void initializeNextView()
	{
		if (!indexToView.containsKey(getNextIndex()))
		{
			if (getNextIndex() <= listviewPagerBaseAdapter.getSectionCount() - 1)
			{
				OverscrollListView recycleView = indexToView.get(getPrevIndex() - 1);
				indexToView.remove(getPrevIndex()-1);
				indexToView.put(getNextIndex(), listviewPagerBaseAdapter.getItemView(getNextIndex(), 0, recycleView, this));
				// The adapter refills the first footer of the recycled view with the footer for
				// the new section.
				listviewPagerBaseAdapter.getSectionFooterView(getNextIndex(), recycleView.getFooterViews().get(0), this);
			}
		}
	}
	
	/**
	 * Mirror of initializeNextView: after a move up, the view for selectedIndex + 2 is rebound to
	 * selectedIndex - 1.
	 */
	private void initializePrevView()
	{
		if (!indexToView.containsKey(getPrevIndex()))
		{
			if (getPrevIndex() >= 0)
			{
				OverscrollListView recycleView = indexToView.get(getNextIndex() + 1);
				indexToView.remove(getNextIndex()+1);
				indexToView.put(getPrevIndex(), listviewPagerBaseAdapter.getItemView(getPrevIndex(), 0, recycleView, this));
				listviewPagerBaseAdapter.getSectionFooterView(getPrevIndex(), recycleView.getFooterViews().get(0), this);
			}
		}
	}

    /**
     * Jumps without animation. It rebinds the pool to a window of three sections around index,
     * shows only the centre view, then resets scroll positions. All three steps need setAdapter to
     * have run.
     */
    public void setSelectedIndex(int index)
	{
		this.selectedIndex = index;

        initializeCorrectIndexToView();
        centerSelectedViewHideOthers();
		scrollViewsToCorrectPosition();
	}

	private void initializeCorrectIndexToView()
	{
        int startIndex = getStartindex();

        // Each section in the window that has no view takes one from a section outside the window.
        // The window stops at the section count.
        for (int i = startIndex; i < Math.min(listviewPagerBaseAdapter.getSectionCount(), startIndex + 3); i++)
		{
			if (!indexToView.containsKey(i))
			{
                initIndex(startIndex, i);
            }
        }
    }
    
    /**
     * Starts the window one before the selection, shifting back near the end. With 10 sections,
     * index 5 gives 4..6 and index 9 gives 7..9. Index 0 gives 0..2.
     */
    private int getStartindex()
    {
    	int startIndex = Math.max(0, getPrevIndex());
    	
    	if((startIndex + 3) > listviewPagerBaseAdapter.getSectionCount())
    	{
    		startIndex = Math.max(0, selectedIndex-2);
    	}
    	
    	return startIndex;
    }

    private void initIndex(int startIndex, int i)
    {
        // Returns the first mapped section outside the window in HashMap order, or 0 if every
        // mapped section is inside it.
        int availableIndex = getAvailableIndex(startIndex, startIndex+3);
        OverscrollListView recycleView = indexToView.get(availableIndex);
        indexToView.remove(availableIndex);
        indexToView.put(i, listviewPagerBaseAdapter.getItemView(i, 0, recycleView, this));
        listviewPagerBaseAdapter.getSectionFooterView(i, recycleView.getFooterViews().get(0), this);
    }

    private void centerSelectedViewHideOthers()
    {
        for (int i = 0; i < views.length; i++)
        {
            if (views[i] != getCenterView())
            {
                views[i].setVisibility(View.GONE);
            }
        }

        getCenterView().setVisibility(View.VISIBLE);
        getCenterView().setTranslationY(0);
        getCenterView().setY(0);
    }

    private void scrollViewsToCorrectPosition()
    {
        // The centre list starts at its top and the next list at its first row. The previous list
        // shows its last row, so the edges that meet the centre during a pull are the adjoining
        // ends.
        getCenterView().setSelection(0);
        if (getPrevView() != null && getPrevView().getAdapter() != null)
        {
            getPrevView().setSelection(getPrevView().getAdapter().getCount() - 1);
        }
        if (getNextView() != null)
        {
            getNextView().setSelection(0);
        }
    }

    private int getAvailableIndex(int minStart, int maxEnd)
	{
		Iterator<Map.Entry<Integer, OverscrollListView>> it = indexToView.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<Integer, OverscrollListView> pairs = it.next();
			int viewIndex = pairs.getKey();
			if (viewIndex < minStart || viewIndex >= maxEnd)
			{
				return viewIndex;
			}
		}
		return 0;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public int getNextIndex()
	{
		return selectedIndex + 1;
	}
	
	public int getPrevIndex()
	{
		return selectedIndex - 1;
	}

	public OverscrollListView getCenterView()
	{
		return indexToView.get(getSelectedIndex());
	}

	public OverscrollListView getNextView()
	{
		// Returns null when the next section has no view, which is how the last section is
		// recognised.
		return (!indexToView.containsKey(getNextIndex())) ? null : indexToView.get(getNextIndex());
	}

	public OverscrollListView getPrevView()
	{
		return (getPrevIndex() < 0) ? null : indexToView.get(getPrevIndex());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Returning true consumes the event without reaching the lists. This blocks pulls during a
		// snap and before setAdapter has created the animator.
		return (sectionAnimator == null || sectionAnimator.isAnimatingToNextSection()) ? true : super.dispatchTouchEvent(ev);
	}

    /**
     * Given to the SectionAnimator. Pool rebinding runs first, so external listeners already see
     * the new neighbours. Header and footer content is then set up for the new index.
     */
    private SectionAnimator.SectionChangedListener sectionChangedListener = new SectionAnimator.SectionChangedListener()
    {
        @Override
        public void onSectionChanged(boolean scrolledDown)
        {
            if (scrolledDown)
            {
                didScrollDown();
            }
            else
            {
                didScrollUp();
            }

            if(sectionChangedListeners.size() != 0)
            {
                for (SectionAnimator.SectionChangedListener sectionChangedListener : sectionChangedListeners)
                {
                    sectionChangedListener.onSectionChanged(scrolledDown);
                }
            }

            listviewPagerBaseAdapter.initHeaderFooter(selectedIndex, overscrollFooter, overscrollHeader);
        }

        @Override
        public void onBeforeSectionChanged(boolean scrolledDown)
        {
            if(sectionChangedListeners.size() != 0)
            {
                for (SectionAnimator.SectionChangedListener sectionChangedListener : sectionChangedListeners)
                {
                    sectionChangedListener.onBeforeSectionChanged(scrolledDown);
                }
            }
        }

        @Override
        public void onOffsetChanged(float offsetY)
        {
            if(sectionChangedListeners.size() != 0)
            {
                for (SectionAnimator.SectionChangedListener sectionChangedListener : sectionChangedListeners)
                {
                    sectionChangedListener.onOffsetChanged(offsetY);
                }
            }
        }
    };

    public void addSectionChangedListener(SectionAnimator.SectionChangedListener sectionChanged)
    {
        sectionChangedListeners.add(sectionChanged);
    }

    public void removeSectionChangedListener(SectionAnimator.SectionChangedListener sectionChanged)
    {
        sectionChangedListeners.remove(sectionChanged);
    }

    public ListviewPagerBaseAdapter getAdapter()
    {
        return listviewPagerBaseAdapter;
    }

    /**
     * During a snap the refresh waits for the section change. The one-shot listener removes itself
     * in a posted runnable, because removing it while onSectionChanged iterates over the ArrayList
     * would throw ConcurrentModificationException.
     */
    public void refreshIndexWhenReady(final int sectionIndexForIssue, final MultipleIssueGridTOCAdapter.PublicationWrapper wrapper, final boolean isNewAdapter)
    {
        if (sectionAnimator.isAnimatingToNextSection())
        {
            addSectionChangedListener(new SectionAnimator.SectionChangedListener()
            {
                @Override
                public void onSectionChanged(boolean scrolledDown)
                {
                    refreshIndex(sectionIndexForIssue, wrapper, isNewAdapter);
                    final SectionAnimator.SectionChangedListener listener = this;
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            removeSectionChangedListener(listener);
                        }
                    });
                }

                @Override
                public void onBeforeSectionChanged(boolean scrolledDown)
                {

                }

                @Override
                public void onOffsetChanged(float offsetY)
                {

                }
            });
        }
        else
        {
            refreshIndex(sectionIndexForIssue, wrapper, isNewAdapter);
        }
    }

    private void refreshIndex(int sectionIndexForIssue, MultipleIssueGridTOCAdapter.PublicationWrapper wrapper, boolean isNewAdapter)
    {
        // Only a section that currently has a pooled view is refreshed. Otherwise the new data is
        // picked up when the section is bound later.
        OverscrollListView view = indexToView.get(sectionIndexForIssue);

        if(view != null && isNewAdapter)
        {
            view.setAdapter(wrapper.getGroupViewListAdapter());
        }
        else if(view != null)
        {
            wrapper.getGroupViewListAdapter().notifyDataSetChanged();
        }

        if(view != null && indexRefreshedListener != null && wrapper.getIssueResponse() != null)
        {
            indexRefreshedListener.onIndexRefreshed(wrapper.getIssueResponse());
        }
    }

    public void setIndexRefreshedListener(IndexRefreshedListener indexRefreshedListener)
    {
        this.indexRefreshedListener = indexRefreshedListener;
    }

    public int getItemsCount()
    {
        return listviewPagerBaseAdapter.getSectionCount();
    }

    public OverscrollHeader getOverscrollHeader()
    {
        return overscrollHeader;
    }

    /**
     * Nudges the centre list up by half the footer height over 200 ms, then bounces it back over
     * 500 ms. Each frame calls the bottom pull handler, so the footer and next view track the
     * list. For example, a 120 px footer gives a 60 px nudge.
     */
    public void bounceBottomAnim()
    {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                getCenterView(), "translationY", 0f, -overscrollFooter.getHeight() / 2)
                .setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                onListBottomPullListener.onPull((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                bounceBottomAnimBack();
            }
        });
        animator.start();
    }

    private void bounceBottomAnimBack()
    {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                getCenterView(), "translationY", -overscrollFooter.getHeight() / 2, 0f)
                .setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                onListBottomPullListener.onPull((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /**
     * These setters use the header and footer that setAdapter creates, so they need it called
     * first.
     */
    public void setHeaderArrowColor(String color)
    {
        overscrollHeader.setArrowColor(color);
    }

    public void setHeaderBackgroundColor(String color)
    {
        overscrollHeader.setBackgroundColor(color);
    }

    public void setFooterArrowColor(String color)
    {
        overscrollFooter.setArrowColor(color);
    }

    public void setFooterBackgroundColor(String color)
    {
        overscrollFooter.setBackgroundColor(color);
    }
}

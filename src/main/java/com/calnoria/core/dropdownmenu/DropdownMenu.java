/*
 * A header view that slides a list of DropDownMenuItem titles down from above, behind a dimming
 * shadow, when the header is tapped, and slides it back up after a row click, a shadow tap or a
 * closeMenu call. setMenuItems must run first: it attaches the header tap handler and the list
 * adapter, and with one item or fewer it attaches neither and only hides the arrow. Open or closed
 * is read from the list's visibility: openMenu makes the list visible before it animates, and in
 * this class only the end of the close animation sets it GONE again. selectedMenuIndex and
 * selectedColor are shared with the adapter, which marks the selected row with a colour strip. A
 * MenuEventListener hears the start and end of each slide and can refuse a header toggle.
 */
package com.calnoria.core.dropdownmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.common.utils.tapstate.TapStateUtil;
import com.calnoria.core.common.utils.tapstate.impl.ShrinkAndFadeTapState;
import com.calnoria.core.common.views.IvyTextView;
import com.calnoria.core.workarounds.WorkArounds;

import java.util.List;

public class DropdownMenu extends RelativeLayout {

    /**
     * Milliseconds for the list slide, the shadow fade and the arrow turn; row animations use half
     * of it (250) or it minus 200 (300).
     */
    public static final int ANIM_DURATION = 500;
    /**
     * In dp; multiplied by screen density before use, e.g. 80 * 2.0 = 160 px on a density-2
     * screen.
     */
    private static final float TRANSLATEAMOUNT = 80f;

    private BaseAdapter adapter;
    private OnMenuItemClickListener menuItemClickListener = null;

    private TextView header;

    private ImageView downArrow;
    private View shadow;
    private ListView menuList;

    private MenuEventListener menuEventListener;

    /**
     * Row that the adapter marks with the colour strip; changed by a row click or
     * setSelectedMenuIndex and never range checked.
     */
    protected int selectedMenuIndex = 0;

    /**
     * Colour string parsed each time a row is drawn; while it is null no row shows the strip.
     */
    private String selectedColor;

    public DropdownMenu(Context context) {
        super(context);
        initView();
    }

    public DropdownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DropdownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * setting view
     */
    private void initView() {
        createView();
        findViews();
        // The shadow starts transparent and GONE, so the first open fades it from 0 to 1.
        shadow.setAlpha(0);
        shadow.setVisibility(View.GONE);
        // Keeps the shadow on its own hardware layer so its repeated alpha fades do not redraw its
        // content.
        shadow.setLayerType(LAYER_TYPE_HARDWARE, null);
        initTabletLayout();
    }

    private void initTabletLayout() {
        if (TabletUtils.shouldUseTabletFeatures(getContext())) {
            // getDimension returns pixels as a float; the cast truncates the fraction.
            int width = (int) (getResources().getDimension(R.dimen.tablet_dropdownmenu_width));
            // On tablets the list gets a fixed width centred horizontally, replacing whatever
            // layout params it had before.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            menuList.setLayoutParams(params);
        }
    }

    /**
     * Register menu item click event
     */
    public void setMenuItemClickListener(OnMenuItemClickListener menuListener) {
        this.menuItemClickListener = menuListener;
    }

    /**
     * setup list data source
     */
    public void setMenuItems(final List<DropDownMenuItem> menuItems) {
        ListView list = (ListView) findViewById(R.id.dropDownList);
        // With zero or one item no header click handler is attached here, so the header cannot
        // open the menu.
        if (menuItems.size() > 1) { // the menu is only offered when there is more than one item
            setupListAdapter(menuItems, list);
            setupClickListener(menuItems, list);
            this.downArrow.setVisibility(VISIBLE);
        } else {
            this.downArrow.setVisibility(INVISIBLE);
        }
    }

    /**
     * Set MenuEventListener
     */
    public void setMenuEventListener(MenuEventListener menuEventListener) {
        this.menuEventListener = menuEventListener;
    }

    private void setupClickListener(final List<DropDownMenuItem> categories, final ListView list) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parant, View view, int position, long l) {
                // The menu starts closing before the listener runs; since the index is stored only
                // afterwards, getSelectedMenuIndex still returns the previous row inside onClick.
                toggleMenu();
                if (menuItemClickListener != null) {
                    menuItemClickListener.onClick(categories.get(position));
                }
                // The notify that follows redraws the rows so the strip moves to the clicked
                // position.
                selectedMenuIndex = position;

                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    private void setupListAdapter(final List<DropDownMenuItem> menuItems, final ListView list) {
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a MenuEventListener is set its answer decides every header tap, so
                // returning false blocks closing from the header as well as opening.
                if (menuEventListener != null) {
                    if (menuEventListener.onMenuShouldOpenListener()) {
                        toggleMenu();
                    }
                } else {
                    toggleMenu();
                }
            }
        });

        // Applied again on each setMenuItems call with more than one item.
        TapStateUtil.applyTapStateToView(header, ShrinkAndFadeTapState.factory().create());
        // The adapter reads menuItems directly; changes made to that list later are not announced
        // to the ListView.
        list.setAdapter(getAdapter(menuItems));
    }

    private BaseAdapter getAdapter(final List<DropDownMenuItem> menuItems) {
        return new BaseAdapter() {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            @Override
            public int getCount() {
                return menuItems.size();
            }

            @Override
            public Object getItem(int i) {
                return menuItems.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The id is simply the position.
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                // Reuses the recycled row when the ListView supplies one, otherwise inflates a new
                // one.
                View view = createView(convertView);

                IvyTextView text = (IvyTextView) view.findViewById(R.id.cell_text);
                text.setText(menuItems.get(i).getTitle());

                setupPadding(i, text);
                setSelectedCell(i, view);
                return view;
            }

            private void setSelectedCell(int i, View convertView) {
                View sectionColor = convertView.findViewById(R.id.sectionColor);

                // The strip shows only on the selected row and only once a colour is set; a strip
                // on a recycled view is hidden again in the else branch.
                if (i == selectedMenuIndex && selectedColor != null) {
                    sectionColor.setBackgroundColor(Color.parseColor(selectedColor));
                    sectionColor.setVisibility(View.VISIBLE);
                } else {
                    sectionColor.setVisibility(View.GONE);
                }
            }

            private View createView(View convertView) {
                View view = convertView;

                if (view == null) {
                    // With a null parent the root's layout_ attributes from the XML are not
                    // applied to the row.
                    view = inflater.inflate(R.layout.dropdownmenu_cell, null, false);
                }

                return view;
            }

            private void setupPadding(int i, IvyTextView text) {
                // The left padding serves as base for all four sides. Row 0 gets 50 dp more at the
                // top: with base 16 px and density 2 its top is 16 + 100 = 116 px. A recycled row
                // 0 reused at another position still has top 116 > left 16, so the next branch
                // resets all four sides to 16.
                int basePadding = text.getPaddingLeft();
                if (i == 0) {
                    float density = getResources().getDisplayMetrics().density;
                    float extraSpace = density * 50;
                    text.setPadding(basePadding, (int) extraSpace + basePadding, basePadding, basePadding);
                } else if (text.getPaddingTop() > text.getPaddingLeft()) {
                    text.setPadding(basePadding, basePadding, basePadding, basePadding);
                }
            }
        };
    }

    /**
     * rotates the arrow to point up (menu open)
     */
    public void rotateArrowToPointUp() {
        // Pivot at the centre so the arrow turns in place; rotateArrowToPointDown sets no pivot
        // and relies on this one.
        this.downArrow.setPivotX(this.downArrow.getWidth() / 2);
        this.downArrow.setPivotY(this.downArrow.getHeight() / 2);
        ObjectAnimator.ofFloat(this.downArrow, "rotation", 0f, 180f).setDuration(ANIM_DURATION).start();
    }

    /**
     * rotates the arrow back to point down (menu closed)
     */
    public void rotateArrowToPointDown() {
        // Ending at 360 looks the same as 0, so the arrow points down again and the next open,
        // which starts at 0, shows no jump.
        ObjectAnimator.ofFloat(this.downArrow, "rotation", 180f, 360f).setDuration(ANIM_DURATION).start();
    }

    protected int getHeaderId() {
        return R.id.dropdownmenu_appbar_header;
    }

    protected void createView() {
        // Inflates the layout straight into this view; a subclass overriding it must also supply
        // the ids looked up in findViews.
        LayoutInflater.from(getContext()).inflate(R.layout.dropdownmenu, this, true);
    }

    protected void findViews() {
        // Runs from the constructor, so an override of getHeaderId or findViews must not rely on
        // subclass fields, which are not yet initialised.
        header = (TextView) findViewById(getHeaderId());
        downArrow = (ImageView) findViewById(R.id.dropdownmenu_arrow_down);
        WorkArounds.kitKatRotationGlitch(downArrow);
        shadow = findViewById(R.id.shadow);
        menuList = (ListView) findViewById(R.id.dropDownList);
    }

    private void toggleMenu() {
        // Any visibility but GONE counts as open, including the whole close animation, so a toggle
        // during closing calls closeMenu again.
        if (menuList.getVisibility() == GONE) {
            openMenu();
        } else {
            closeMenu();
        }
    }

    private void openMenu() {
        rotateArrowToPointUp();

        shadow.setVisibility(View.VISIBLE);
        // Shows the shadow and makes it clickable so a tap outside the list closes the menu.
        shadow.setOnClickListener(getBackGroundClick());
        // The list must be visible and laid out before the slide, so the animation waits for the
        // next global layout pass.
        menuList.setVisibility(View.VISIBLE);
        menuList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Starts the list one full height of this view above its place, e.g. Y from -800
                // to 0 when this view is 800 px tall; the overshoot lets it pass 0 slightly and
                // settle back.
                ObjectAnimator translateY = ObjectAnimator.ofFloat(menuList, View.Y, -getHeight(), 0f).setDuration(ANIM_DURATION);
                translateY.setInterpolator(new OvershootInterpolator(1.05f));
                translateY.addListener(getOpenMenuEventListener());
                translateY.start();
                // Removed on the first layout pass so each openMenu call animates only once.
                menuList.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ObjectAnimator.ofFloat(shadow, View.ALPHA, 0f, 1f).setDuration(ANIM_DURATION).start();
                // Only rows that are currently laid out as children get the entrance animation.
                animateChildrenOnWayDown();
            }

        });
    }

    private void animateChildrenOnWayDown() {
        final float translateAmopunt = TRANSLATEAMOUNT * getResources().getDisplayMetrics().density;
        for (int i = 0; i < menuList.getChildCount(); i++) {
            // Requires each row's root view to be a ViewGroup.
            ViewGroup child = (ViewGroup) menuList.getChildAt(i);
            final View text = child.findViewById(R.id.cell_text);
            // Rows wait 250 ms and then drop 80 dp into place over 250 ms, so they arrive after
            // the list has mostly slid in.
            ObjectAnimator translateY = ObjectAnimator.ofFloat(text, View.TRANSLATION_Y, -translateAmopunt, 0f).setDuration(ANIM_DURATION / 2);
            translateY.setStartDelay(ANIM_DURATION / 2);
            translateY.setInterpolator(new DecelerateInterpolator());
            translateY.start();

            // Hidden at once so the rows are not seen during the 250 ms delay before their fade
            // starts.
            text.setAlpha(0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(text, View.ALPHA, 0f, 1f).setDuration(ANIM_DURATION / 2);
            alpha.setStartDelay(ANIM_DURATION / 2);
            alpha.setInterpolator(new AccelerateInterpolator());
            alpha.start();
        }
    }

    /**
     * Returns whether the menu is open or not
     *
     * @return true if menu is open
     */
    public boolean isMenuOpen() {
        // During the close animation this still returns true, because the list becomes GONE only
        // when that animation ends.
        return null != menuList && View.VISIBLE == menuList.getVisibility();
    }

    @SuppressLint("NewApi")
    public void closeMenu() {
        // Always starts from Y 0 and moves up by this view's height; the anticipate interpolator
        // first pulls the list slightly down, then up.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(menuList, View.Y, 0f, -getHeight()).setDuration(ANIM_DURATION);
        translateY.setInterpolator(new AnticipateInterpolator(1.35f));
        translateY.addListener(getCloseMenuEventListener());
        translateY.start();

        ObjectAnimator.ofFloat(shadow, View.ALPHA, 1f, 0f).setDuration(ANIM_DURATION).start();

        // Arrow, shadow, list and rows all start animating at the same moment.
        rotateArrowToPointDown();
        animateChildrenOnWayUp();
    }

    private void animateChildrenOnWayUp() {
        float translateAmopunt = TRANSLATEAMOUNT * getResources().getDisplayMetrics().density;
        for (int i = 0; i < menuList.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) menuList.getChildAt(i);
            View text = child.findViewById(R.id.cell_text);
            // Rows slide 80 dp down and fade out in 300 ms, finishing before the 500 ms list
            // slide.
            ObjectAnimator translateY = ObjectAnimator.ofFloat(text, View.TRANSLATION_Y, 0f, translateAmopunt).setDuration(ANIM_DURATION - 200);
            translateY.setInterpolator(new AnticipateInterpolator());
            translateY.start();

            ObjectAnimator alpha = ObjectAnimator.ofFloat(text, View.ALPHA, 1f, 0f).setDuration(ANIM_DURATION - 200);
            alpha.setInterpolator(new AccelerateInterpolator());
            alpha.start();
        }
    }

    @SuppressLint("NewApi")
    private AnimatorListenerAdapter getOpenMenuEventListener() {
        return new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The list uses a hardware layer only while it moves; the end callback removes it.
                menuList.setLayerType(LAYER_TYPE_HARDWARE, null);
                if (menuEventListener != null) {
                    // The callbacks come from the animator, so they run after openMenu has
                    // returned.
                    menuEventListener.onMenuOpening();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuList.setLayerType(LAYER_TYPE_NONE, null);
                if (menuEventListener != null) {
                    menuEventListener.onMenuOpened();
                }
            }

        };
    }

    @SuppressLint("NewApi")
    private AnimatorListenerAdapter getCloseMenuEventListener() {
        return new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                menuList.setLayerType(LAYER_TYPE_HARDWARE, null);
                if (menuEventListener != null) {
                    menuEventListener.onMenuClosing();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The only place the list becomes GONE, which toggleMenu and isMenuOpen read as
                // closed.
                DropdownMenu.this.menuList.setVisibility(View.GONE);
                DropdownMenu.this.shadow.setVisibility(View.GONE);
                menuList.setLayerType(LAYER_TYPE_NONE, null);
                if (menuEventListener != null) {
                    menuEventListener.onMenuClosed();
                }
            }

        };
    }

    /**
     * @return TextView header
     */
    public TextView getHeaderTextView() {
        return this.header;
    }

    public void setSelectedMenuIndex(int index) {
        this.selectedMenuIndex = index;

        // Before setMenuItems there is no adapter, so only the index is stored and the rows show
        // it once they are drawn.
        if (hasValidAdapter()) {
            ((BaseAdapter) menuList.getAdapter()).notifyDataSetChanged();
        }
    }

    private boolean hasValidAdapter() {
        return null != menuList && null != menuList.getAdapter() && menuList.getAdapter() instanceof BaseAdapter;
    }

    /**
     * Return background click event listener.
     */
    public OnClickListener getBackGroundClick() {
        // A new listener on each call; openMenu attaches a fresh one to the shadow on every open.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        };
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
        // The string is stored before parsing, so a value parseColor rejects stays stored and is
        // parsed again whenever the selected row is drawn.
        int parsedColor = Color.parseColor(selectedColor);
        setSectionColor(parsedColor);
    }

    public int getSelectedMenuIndex() {
        return this.selectedMenuIndex;
    }

    public void setSectionColor(int color) {
        // Looked up on each call; the bottom line takes the colour at once, while rows take it
        // when next drawn.
        View section = DropdownMenu.this.findViewById(R.id.section_bottomline);
        section.setBackgroundColor(color);
    }

    public interface OnMenuItemClickListener {

        /**
         * menu item click event
         *
         * @param menuItem of clicked DropDownMenuItem
         */
        void onClick(DropDownMenuItem menuItem);
    }

    /**
     * Opening and Closing fire when a slide animation starts, Opened and Closed when it ends;
     * onMenuShouldOpenListener is asked on every header tap.
     */
    public interface MenuEventListener {

        /**
         * event is fired before menu closing
         */
        void onMenuClosing();

        /**
         * event is fired after menu closed
         */
        void onMenuClosed();

        /**
         * event is fired before menu opening
         */
        void onMenuOpening();

        /**
         * event is fired after menu opened
         */
        void onMenuOpened();

        /**
         * if listener is defined return value of method is used as decision, OR menu opens on click
         *
         * @return true if menu should open
         */
        boolean onMenuShouldOpenListener();

    }
}

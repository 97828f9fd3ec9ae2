/*
 * Builds a menu from a Menu config. Each group becomes a padded LinearLayout that holds, for each
 * item, a header row followed by a collapsible container of sub-items. Items without children run
 * their action when clicked. Items with children toggle their container by animating its layout
 * height between 0 and a measured height stored in the container's tag. groupItemLayouts records
 * every header row in the same group-then-item order that setSelectedGroupItem walks, so selection
 * finds the matching row by position.
 */
package com.calnoria.core.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnoria.core.ActionManager;
import com.calnoria.core.R;
import com.calnoria.core.common.views.IvyTextView;
import com.calnoria.services.model.config.Menu;
import com.calnoria.services.model.config.MenuGroup;
import com.calnoria.services.model.config.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandableMenuLayout extends LinearLayout {

    /**
     * Bottom padding per group in dp. createGroupLayout multiplies it by the display density, so
     * 25 × 2.0 gives 50 px.
     */
    public static final int PADDING_BOTTOM = 25;
    /**
     * Length of the open and close animations in milliseconds.
     */
    public static final int OPEN_CLOSE_ANIM_DURATION = 300;

	private Menu menu;
	private int selectedMenuItemId;
	/**
	 * Header rows in creation order, filled by inflateGroupItemView. The running index in
	 * setSelectedGroupItem depends on this order matching the menu traversal.
	 */
	private List<View> groupItemLayouts = new ArrayList<View>();

	public ExpandableMenuLayout(Context context) {
        super(context);
    }

    public ExpandableMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * Rebuilds everything from scratch. Clearing groupItemLayouts together with removeAllViews
	 * keeps the indices aligned with the new menu. Each item adds two children to its group
	 * layout: the header row, then its sub-item container.
	 */
	public void setMenu(Menu menu) {
		this.menu = menu;
		this.removeAllViews();
		groupItemLayouts.clear();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (MenuGroup group : menu.getGroups()) {

			LinearLayout groupLayout = createGroupLayout();

			for (int i = 0; i < group.getItems().size(); i++) {

				ViewGroup groupItemLayout = createGroupItemLayout(inflater, group, i);
				groupLayout.addView(groupItemLayout);
				groupLayout.addView(createGroupSubItemLayout(inflater,
						group.getItems().get(i), groupItemLayout,
						(ImageView) groupItemLayout.findViewById(R.id.ivGroup),
						getGroupFont(group)));

			}

			this.addView(groupLayout);

		}
	}

	/**
	 * Walks groups and items in the same order setMenu built them, using the running counter j as
	 * the index into groupItemLayouts, so the layouts must come from the current menu. The row
	 * whose item id matches is activated and every other row is deactivated, touching only rows
	 * whose state differs. An id with no match, such as -1, deactivates all rows, and duplicate
	 * ids all activate.
	 */
	public void setSelectedGroupItem(int groupItemId) {
		int j = 0;
		if (menu != null) {
			for (MenuGroup group : menu.getGroups()) {

				for (int i = 0; i < group.getItems().size(); i++) {

					MenuItem groupItem = group.getItems().get(i);

					if (groupItem.getId() == groupItemId) {
						if (!groupItemLayouts.get(j).isActivated()) {
							groupItemLayouts.get(j).setActivated(true);
							groupItemLayouts.get(j).findViewById(R.id.ivGroup).setActivated(true);
						}
					} else {
						if (groupItemLayouts.get(j).isActivated()) {
							groupItemLayouts.get(j).setActivated(false);
							groupItemLayouts.get(j).findViewById(R.id.ivGroup).setActivated(false);
						}
					}

					j++;
				}
			}
		}
	}

	private LinearLayout createGroupLayout() {
		LinearLayout groupLayout = new LinearLayout(getContext());
		groupLayout.setOrientation(getOrientation());
		groupLayout.setPadding(0, 0, 0, (int)(PADDING_BOTTOM * getResources().getDisplayMetrics().density));
		return groupLayout;
	}

	private ViewGroup createGroupItemLayout(LayoutInflater inflater,
											MenuGroup group, int i) {
		final MenuItem item = group.getItems().get(i);

		ViewGroup groupItemLayout = inflateGroupItemView(inflater, group, i);
		ImageView imageView = (ImageView) groupItemLayout.findViewById(R.id.ivGroup);
		setImageResource(imageView, group);

		return groupItemLayout;
	}

	/**
	 * Only group types that are non-null and not editorial get the thin indicator; a null type
	 * leaves the image unchanged.
	 */
	private void setImageResource(ImageView imageView, MenuGroup group) {
		if (group.getGroupType() != null && !group.getGroupType().equals("editorial"))
			imageView.setImageResource(R.drawable.sel_menu_item_indicator_thin);
	}

	/**
	 * Editorial groups get the medium font; null or other types get the normal one.
	 */
	private IvyTextView.Font getGroupFont(MenuGroup group) {
		return (group.getGroupType() != null) && group.getGroupType().equals("editorial") ? IvyTextView.Font.primary_medium : IvyTextView.Font.primary_normal;
	}

	/**
	 * Sets the header text, builds the container and wires the header's click. Items with a null
	 * or empty child list run their own action. Others get sub-item rows and an open/close toggle.
	 * The image's selected state tells the two kinds apart.
	 */
	private LinearLayout createGroupSubItemLayout(LayoutInflater inflater,
												  final MenuItem item, final ViewGroup groupItemView,
												  final ImageView imageView,
												  IvyTextView.Font fontType) {
		initGroupViewText(item, groupItemView, fontType);

		final LinearLayout subItemLayout = new LinearLayout(getContext());
		subItemLayout.setOrientation(getOrientation());

		if (item.getItems() == null || item.getItems().size() <= 0) {
			/* element as a single link */

			imageView.setSelected(true);
			groupItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionManager.handleAction(
							getContext(),
							item.getAction(),
							item.getId());
				}
			});

		} else {
			/* element with subelements */

			imageView.setSelected(false);

			createSubItems(inflater, item, subItemLayout, fontType);
			groupItemView.setOnClickListener(getGroupItemOnClickListener(groupItemView, imageView, subItemLayout));

		}

		// The container's full height is only known after its first layout pass, so a one-shot
		// listener captures it then.
		ViewTreeObserver vto = subItemLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener (getHeightLListener(subItemLayout));

		return subItemLayout;
	}

	/**
	 * Stores the measured height as an Integer tag, which the open/close checks and the animators
	 * read. It then sets the height to 0 so the container starts closed. The listener removes
	 * itself so that later layouts, including those during animation, do not overwrite the tag
	 * with 0.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener getHeightLListener(final View target) {
		return new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				target.setTag(target.getHeight());

				target.getLayoutParams().height = 0;
				target.requestLayout();

				target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
        };
	}

	private OnClickListener getGroupItemOnClickListener(final ViewGroup groupItemView,
														final ImageView imageView,
														final LinearLayout subItemLayout) {
		return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only from the fully closed or fully opened state. While an animation is
                // running the height matches neither, so clicks do nothing.
                if (isSubMenuLayoutClosed(subItemLayout)) {

                    imageView.setActivated(true);
                    groupItemView.setActivated(true);
                    openSubMenuAnimated(subItemLayout);

                } else if (sSubMenuLayoutOpened(subItemLayout)) {

                    imageView.setActivated(false);
                    groupItemView.setActivated(false);
                    closeSubMenuAnimated(subItemLayout);

                }
            }
        };
	}

	/**
	 * Open means the layout height equals the height saved in the tag by the global-layout
	 * listener, so the tag must already be set.
	 */
	private boolean sSubMenuLayoutOpened(LinearLayout subItemLayout) {
		return subItemLayout.getLayoutParams().height == (Integer) subItemLayout.getTag();
	}

	private boolean isSubMenuLayoutClosed(LinearLayout subItemLayout) {
		return subItemLayout.getLayoutParams().height == 0;
	}

	/**
	 * Grows the layout height from 0 to the stored height, for example 0 to 240 over 300 ms. A
	 * layout is requested on every frame so the parent measures again.
	 */
	private void openSubMenuAnimated(final View subItemLayout) {
        ValueAnimator va = ValueAnimator.ofInt(0, (Integer) subItemLayout.getTag());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                subItemLayout.getLayoutParams().height = height;
                subItemLayout.requestLayout();
            }
        });
        va.setDuration(OPEN_CLOSE_ANIM_DURATION);
        va.start();
	}

	/**
	 * Shrinks from the stored height to 0, so isSubMenuLayoutClosed is true once the animation
	 * ends.
	 */
	private void closeSubMenuAnimated(final View subItemLayout) {
        ValueAnimator va = ValueAnimator.ofInt((Integer) subItemLayout.getTag(), 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                subItemLayout.getLayoutParams().height = height;
                subItemLayout.requestLayout();
            }
        });
        va.setDuration(OPEN_CLOSE_ANIM_DURATION);
        va.start();
	}

	/**
	 * Adds one clickable row per child, each showing the child's title in the parent's font. A
	 * click passes that child's action and id to ActionManager.
	 */
	private void createSubItems(LayoutInflater inflater, MenuItem item,
								LinearLayout subItemLayout, IvyTextView.Font fontType) {
		for (int j = 0; j < item.getItems().size(); j++) {
			final MenuItem subItem = item.getItems().get(j);
			
			ViewGroup subItemView = inflateSubItemView(inflater, item, j);
			IvyTextView text = (IvyTextView) subItemView.findViewById(R.id.tvChild);
			
			text.setText(subItem.getTitle());
			text.setFont(fontType);
			subItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionManager.handleAction(
							getContext(),
							subItem.getAction(),
							subItem.getId());
				}
			});
						
			subItemLayout.addView(subItemView);	
		}
	}

	/**
	 * Picks the row layout by position: the last child uses menu_child_item_last and all others
	 * use menu_child_item. A single child uses menu_child_item because j == 0 is checked first.
	 */
	private ViewGroup inflateSubItemView(LayoutInflater inflater,
										 MenuItem item, int j) {
		ViewGroup subItemView;
		if (j == 0) {
			subItemView = (ViewGroup) inflater.inflate(R.layout.menu_child_item, null);
		} else if (j == item.getItems().size() - 1) {
			subItemView = (ViewGroup) inflater.inflate(R.layout.menu_child_item_last, null);
		} else {
			subItemView = (ViewGroup) inflater.inflate(R.layout.menu_child_item, null);
		}
		return subItemView;
	}

	private void initGroupViewText(MenuItem item, ViewGroup groupItemView, IvyTextView.Font fontType) {
		IvyTextView textView = (IvyTextView) groupItemView.findViewById(R.id.tvGroup);
		textView.setText(item.getTitle());
		textView.setFont(fontType);
	}

	/**
	 * Chooses the header layout by position: a group of one uses the single layout, otherwise the
	 * first, last or middle layout is used. The background must be a StateListDrawable or the cast
	 * throws. Adding the row to groupItemLayouts here is what sets that list's order.
	 */
	private ViewGroup inflateGroupItemView(LayoutInflater inflater,
										   MenuGroup group, int i) {
		ViewGroup groupItemView;
		if (group.getItems().size() == 1) {
			groupItemView = (ViewGroup) inflater.inflate(R.layout.menu_group_item_single, null);
		} else {
			if (i == 0) {
				groupItemView = (ViewGroup) inflater.inflate(R.layout.menu_group_item_first, null);
			} else if (i == group.getItems().size()-1) {
				groupItemView = (ViewGroup) inflater.inflate(R.layout.menu_group_item_last, null);
			} else {
				groupItemView = (ViewGroup) inflater.inflate(R.layout.menu_group_item, null);
			}
		}

		StateListDrawable bkg = (StateListDrawable) groupItemView.getBackground();
		bkg.addState(new int[] {android.R.attr.state_activated}, new ColorDrawable(getResources().getColor(R.color.default_primary_color)));

		groupItemLayouts.add(groupItemView);

		return groupItemView;
	}
}

/*
 * A section dropdown menu that gives the DropdownMenu base its own layout and header view id, and
 * exposes the height of its section item frame.
 */
package com.calnoria.core.toc.singleissue.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;
import com.calnoria.core.dropdownmenu.DropdownMenu;

/**
 * The section dropdown menu of the article group view.
  */
public class ArticleGroupViewDropdownMenu extends DropdownMenu {
  private ViewGroup sectionItemFrame;
  private View sectionBottomLine;

  public ArticleGroupViewDropdownMenu(Context context) {
    super(context);
  }

  public ArticleGroupViewDropdownMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ArticleGroupViewDropdownMenu(Context context, AttributeSet attrs,
                                      int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void createView() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Inflates the layout directly into this view, attaching its contents as children.
    inflater.inflate(R.layout.articlegroupview_dropdownmenu, this, true);
  }

  @Override
  protected void findViews() {
    // The base lookups run first; sectionItemFrame stays null until this method has run.
    super.findViews();
    sectionItemFrame = (ViewGroup) findViewById(R.id.section_item_frame);
    sectionBottomLine = findViewById(R.id.section_bottomline);
  }

  @Override
  protected int getHeaderId() {
    return R.id.section_title;
  }

  /**
   * @return The height of the section item frame in pixels.
   */
  public int getAppbarHeight() {
    // Returns 0 until the frame has been laid out, as View.getHeight does before layout.
    return sectionItemFrame.getHeight();
  }


}

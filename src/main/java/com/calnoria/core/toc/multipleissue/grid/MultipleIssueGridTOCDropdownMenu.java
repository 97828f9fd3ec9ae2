/*
 * Adapts DropdownMenu to this screen by supplying its content and header: createView inflates a
 * fixed layout into the menu, getHeaderId names section_title, and the constructors just forward.
 */
package com.calnoria.core.toc.multipleissue.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.calnoria.core.R;
import com.calnoria.core.dropdownmenu.DropdownMenu;

public class MultipleIssueGridTOCDropdownMenu extends DropdownMenu {



	public MultipleIssueGridTOCDropdownMenu(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultipleIssueGridTOCDropdownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultipleIssueGridTOCDropdownMenu(Context context) {
		super(context);
	}

	@Override
	protected void createView() {
		// With attachToRoot set to true, the inflated children are added directly to this menu
		// rather than returned as a detached view.
		LayoutInflater.from(getContext()).inflate(R.layout.articlefeedgroupview_dropdownmenu, this, true);
	}

	@Override
	protected int getHeaderId() {
		return R.id.section_title;
	}

}

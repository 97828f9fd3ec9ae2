/*
 * Adds a TutorialCircleView over the issue cover that draws attention to the favouriting tutorial.
 * The ring is set up from the tutorial state at construction, hidden when the long-press menu
 * opens, and shown again if the menu closes without a choice.
 */
package com.calnoria.core.issuegroup.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.favtutorial.TutorialCircleView;
import com.calnoria.core.issuegroup.favtutorial.TutorialLogic;

public class IssueViewHolderTutorialAttentionGrabber extends IssueViewHolder {

	private TutorialCircleView tutorialAttentionGrabber;
	
	protected IssueViewHolderTutorialAttentionGrabber(View root) {
		super(root);
		tutorialAttentionGrabber = new TutorialCircleView(root.getContext());
		// Copies the fade circle's layout params so the ring occupies the same spot.
		tutorialAttentionGrabber.setLayoutParams(fadeCircle.getLayoutParams());
		
		ViewGroup containerLayout = (ViewGroup) root.findViewById(R.id.image_container);
		containerLayout.addView(tutorialAttentionGrabber);
		
		// Tutorial state is read once here; later preference changes are not picked up by this
		// holder.
		tutorialAttentionGrabber.tutorialRingSetup(TutorialLogic.shouldDisplayTutorial());
	}
	
	public static IssueViewHolderTutorialAttentionGrabber create(View root) {
		IssueViewHolderTutorialAttentionGrabber vh = new IssueViewHolderTutorialAttentionGrabber(root);
		root.setTag(vh);
		return vh;
	}

	@Override
	protected void onPopupMenuShowing() {
		tutorialAttentionGrabber.dismissTutorialRing();
	}
	
	@Override
	protected void onPopupMenuNothingSelected() {
		tutorialAttentionGrabber.showTutorialRing();
	}

}

/*
 * Shows one article on a black window: onCreate locks tablets to landscape, makes a
 * SingleIssuePageScrollerView the whole content, wires its back button to finish(), then passes it
 * the "articleId" and "title" intent extras.
 */
package com.calnoria.core.toc.singleissue.grid;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.pagescroller.single.SingleIssuePageScrollerView;

/**
 * Activity that displays the single issue pageScroller with an article id and a title.
 */
public class SingleIssueArticleActivity extends FragmentActivity {

    public static final String ACTION_TAG = "SingleIssueArticleActivity";

    SingleIssuePageScrollerView singleIssuePageScrollerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        setOrientation();

        singleIssuePageScrollerView = new SingleIssuePageScrollerView(this);
        setContentView(singleIssuePageScrollerView);
        // This runs right after the view is constructed, so the back button must already be in its
        // hierarchy at that point.
        initBackbuttons();

        singleIssuePageScrollerView.initSingleArticle(getIntent().getStringExtra("articleId"), getIntent().getStringExtra("title"));
    }

    private void setOrientation() {
        // Only tablet-featured devices are locked, to either landscape direction by sensor; others
        // keep the default.
        if(TabletUtils.shouldUseTabletFeatures(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void initBackbuttons() {
        singleIssuePageScrollerView.findViewById(R.id.dropdownmenu_appbar_backbutton).setOnClickListener(backClick);
    }

    /**
     * Field initializers run at construction, so this listener is set before onCreate reads it.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
}

/*
 * A context wheel for issues that inflates its toggle buttons from the context_menu layout and
 * turns each wheel selection into a call on an OfflineContextMenuListener. The add and remove
 * favourite buttons work as a pair: choosing one hides it and shows the other, and
 * configureIssueMenu sets the starting state from the favourite service. configureIssueMenu relies
 * on the buttons that init inflated during construction.
 */
package com.calnoria.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.calnoria.core.R;
import com.calnoria.services.factories.ServiceFactory;

public class OfflineContextMenu extends WheelOfToggleButtons
{
    /**
     * Ids of the four wheel buttons in the context_menu layout; the selection handler and
     * configureIssueMenu both match against these.
     */
    public static int wheel_fav_id = R.id.context_wheel_fav;
    public static int wheel_remove_fav_id = R.id.context_wheel_remove_fav;
    public static int wheel_share_id = R.id.context_wheel_share;
    public static int wheel_reload_id = R.id.context_wheel_reload;
    /**
     * Default listener whose methods do nothing, so selections are ignored until
     * setContextMenuListener supplies a real one.
     */
    private OfflineContextMenuListener listener =
                                                new OfflineContextMenuListener()
                                                {
                                                    @Override
                                                    public void onFavouriteSelected()
                                                    {

                                                    }

                                                    @Override
                                                    public void onRemoveFavouriteSelected()
                                                    {

                                                    }

                                                    @Override
                                                    public void onShareSelected()
                                                    {

                                                    }

                                                    @Override
                                                    public void onReloadSelected()
                                                    {

                                                    }

                                                    @Override
                                                    public void onNothingSelected()
                                                    {

                                                    }
                                                };

    public OfflineContextMenu(Context context)
    {
        super(context);
        init();
    }

    public OfflineContextMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public OfflineContextMenu(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Replaces the current listener; null is accepted, since every callback below checks for null
     * before calling it.
     */
    public void setContextMenuListener(OfflineContextMenuListener listener)
    {
        this.listener = listener;
    }

    /**
     * The layout is inflated before the wheel listener is set, because the handlers look up the
     * sibling favourite buttons by id.
     */
    private void init()
    {
        inflate(getContext(), R.layout.context_menu, this);

        setWheelListener(new WheelListener()
        {
            @Override
            public void onWheelSelected(ToggleButton selected)
            {
                // Choosing add favourite notifies the listener, then hides this button and shows
                // remove favourite, so the wheel reflects the new state without calling
                // configureIssueMenu again.
                if (selected.getId() == wheel_fav_id)
                {
                    if (listener != null)
                    {
                        listener.onFavouriteSelected();
                    }
                    selected.setVisibility(View.GONE);
                    findViewById(wheel_remove_fav_id).setVisibility(View.VISIBLE);
                }
                // The mirror of the case above: remove favourite notifies the listener, hides
                // itself and shows the add button again.
                if (selected.getId() == wheel_remove_fav_id)
                {
                    if (listener != null)
                    {
                        listener.onRemoveFavouriteSelected();
                    }
                    selected.setVisibility(View.GONE);
                    findViewById(wheel_fav_id).setVisibility(View.VISIBLE);
                }
                // Share and reload only notify the listener; their visibility stays as
                // configureIssueMenu left it.
                if (selected.getId() == wheel_share_id)
                {
                    if (listener != null)
                    {
                        listener.onShareSelected();
                    }
                }
                if (selected.getId() == wheel_reload_id)
                {
                    if (listener != null)
                    {
                        listener.onReloadSelected();
                    }
                }

            }

            // Called when the wheel reports no selection; forwarded to the listener as is.
            @Override
            public void onNothingSelected()
            {
                if (listener != null)
                {
                    listener.onNothingSelected();
                }
            }
        });
    }

    /**
     * Prepares the wheel for one issue: share is always hidden, reload follows showReload, and
     * exactly one of the two favourite buttons is shown, depending on whether the favourite
     * service already holds this publication and issue pair.
     */
    public void configureIssueMenu(String publicationId, String issueId, boolean showReload)
    {
        findViewById(wheel_share_id).setVisibility(View.GONE);
        if (showReload)
        {
            findViewById(wheel_reload_id).setVisibility(View.VISIBLE);
        } else
        {
            findViewById(wheel_reload_id).setVisibility(View.GONE);

        }

        if (ServiceFactory.getFavouriteService().isFavorite(
                publicationId, issueId)) {
            findViewById(wheel_fav_id).setVisibility(View.GONE);
            findViewById(wheel_remove_fav_id).setVisibility(View.VISIBLE);
        } else {
            findViewById(wheel_fav_id).setVisibility(View.VISIBLE);
            findViewById(wheel_remove_fav_id).setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for the wheel choices, one per button plus one for an empty selection.
     */
    public interface OfflineContextMenuListener
    {
        public void onFavouriteSelected();

        public void onRemoveFavouriteSelected();

        public void onShareSelected();

        public void onReloadSelected();

        public void onNothingSelected();

    }
}

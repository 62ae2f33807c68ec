/*
 * Shows notification cards in a RecyclerView, one card view per NotificationCard. The adapter
 * holds a NotificationCardList; setItems replaces it wholesale unless freeze() is in effect, while
 * remove and removeAll edit it in place and send matching change notifications. Each view holder
 * shows a card's text, loads its icon with Glide, and forwards clicks and key events, with the
 * card and its current adapter position, to an optional NotificationCardEventListener. Focus
 * changes only run card animations.
 */
package com.amazon.tv.notificationcenter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenuKeyListener;
import com.amazon.tv.notificationcenter.R;
import com.amazon.tv.notificationcenter.model.NotificationCard;
import com.amazon.tv.notificationcenter.utils.AnimationUtils;
import com.amazon.tv.notificationcenter.utils.GlideHelper;
import com.amazon.tv.notificationcenter.utils.Utils;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationCardViewHolder>
{
  /**
   * Null until setNotificationCardEventListener is called; holders check for null, so clicks and
   * keys are ignored until then.
   */
  protected NotificationCardEventListener notificationCardEventListener;

  private final Context context;
  private NotificationCardList items;

  // While frozen, setItems() leaves the current items in place.
  private boolean frozen;

  public NotificationsAdapter(Context context) {
    this.context = context;
    items = new NotificationCardList();
    frozen = false;

    // Stable ids come from each card's getAdapterId(), which lets RecyclerView keep views matched
    // to cards across notifyDataSetChanged; this only works if the ids are unique.
    setHasStableIds(true);
  }

  @Override
  public NotificationCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View card = LayoutInflater.from(context).inflate(R.layout.notification_card, parent, false);
    return new NotificationCardViewHolder(card, context);
  }

  @Override
  public void onBindViewHolder(NotificationCardViewHolder holder, int position)
  {
    if (holder == null) return;

    // Cancels any view Animation still attached from the view's earlier use before the view is
    // bound to new data.
    holder.itemView.clearAnimation();
    holder.setCardData(items.get(position));
  }

  @Override
  public long getItemId(int position) {
    return items.get(position).getAdapterId();
  }

  public void setNotificationCardEventListener(NotificationCardEventListener notificationCardEventListener)
  {
    this.notificationCardEventListener = notificationCardEventListener;
  }

  @Override
  public int getItemCount()
  {
    return items.size();
  }

  public NotificationCard getItemAt(int position)
  {
    return items.get(position);
  }

  /**
   * While frozen, the new list is dropped rather than queued, so after thaw() the old items stay
   * on screen until setItems is called again.
   */
  public void setItems(NotificationCardList items) {
    if(!frozen) {
      this.items = items;
      notifyDataSetChanged();
    }
  }

  /**
   * Edits the held list in place and notifies only this position, so RecyclerView can animate the
   * single removal instead of rebinding everything.
   */
  public void remove(int position)
  {
    items.remove(position);

    notifyItemRemoved(position);
  }

  /**
   * Still takes effect while frozen, because the frozen flag only blocks setItems.
   */
  public void removeAll() {
    items.clear();

    notifyDataSetChanged();
  }

  public List<NotificationCard> toList() {
    return items.toList();
  }

  public static abstract class NotificationCardEventListener
  {
    /**
     * onMenuButtonUp returns true for the menu button; onKey below runs onContextMenuKeyPressed
     * whenever this shared listener's onKey reports true.
     */
    private final ContextMenuKeyListener contextMenuKeyListener = new ContextMenuKeyListener()
    {
      @Override
      protected boolean onMenuButtonUp(Context context)
      {
        return true;
      }
    };

    public abstract void onClick(NotificationCard notificationCard, int position, View view);

    public boolean onKey(NotificationCard notificationCard, int position, View v, int keyCode, KeyEvent event) {
      // The subclass callback runs and the event is consumed only when the context-menu listener
      // handles the key; any other key returns false and is left to the view system.
      if(contextMenuKeyListener.onKey(v, keyCode, event)) {
        onContextMenuKeyPressed(notificationCard, position);

        return true;
      }

      return false;
    }

    protected abstract void onContextMenuKeyPressed(NotificationCard notificationCard, int position);
  }

  protected class NotificationCardViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener
  {
    private final Context context;
    private final ImageView coverImage;
    private final TextView appTitle;
    private final TextView contentMessageTitle;
    private final TextView contentMessage;
    private final TextView timestamp;
    /**
     * Pixel paddings read once from dimension resources; they are applied around small icons and
     * around the error fallback, while large images get none.
     */
    private final int smallIconPaddingTopBottom;
    private final int smallIconPaddingLeftRight;

    /**
     * The card currently bound; setCardData replaces it, and the click and key handlers pass it to
     * the listener.
     */
    private NotificationCard cardData;

    public NotificationCardViewHolder(View itemView, Context context)
    {
      super(itemView);
      this.context = context;

      smallIconPaddingTopBottom = context.getResources().getDimensionPixelSize(R.dimen.small_icon_padding_top_bottom);
      smallIconPaddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.small_icon_padding_left_right);

      itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      itemView.setFocusable(true);
      itemView.setClickable(true);
      itemView.setWillNotDraw(true);
      itemView.setOnKeyListener(this);
      itemView.setOnClickListener(this);
      itemView.setOnFocusChangeListener(this);

      coverImage = itemView.findViewById(R.id.main_image);
      appTitle = itemView.findViewById(R.id.app_title);
      contentMessageTitle = itemView.findViewById(R.id.content_msg_title);
      contentMessage = itemView.findViewById(R.id.content_msg);
      timestamp = itemView.findViewById(R.id.timestamp);

      itemView.setOnClickListener(this);
    }

    public void setCardData(NotificationCard cardData)
    {
      // Icon key of the previous card: its large icon if it had one, otherwise its small icon URI.
      // It stays null on the first bind, so the first bind always starts a load.
      String oldIconKey = null;
      if(this.cardData != null) {
        if (this.cardData.getLargeIcon() != null) {
          oldIconKey = this.cardData.getLargeIcon();
        } else {
          oldIconKey = this.cardData.getSmallIconUri();
        }
      }

      this.cardData = cardData;

      appTitle.setText(Utils.getDisplayName(context, cardData));
      contentMessageTitle.setText(this.cardData.getTitle());
      contentMessage.setText(this.cardData.getText());
      timestamp.setText(Utils.getTimeSpan(this.cardData.getTimeStamp(), System.currentTimeMillis()));

      String newIconKey;
      if (this.cardData.getLargeIcon() != null)
      {
        newIconKey = this.cardData.getLargeIcon();
      }
      else
      {
        newIconKey = this.cardData.getSmallIconUri();
      }

      // Same image as before: keep the one already shown.
      if(oldIconKey != null && oldIconKey.equals(newIconKey)) {
        return;
      }

      // A card counts as large only when it has a large icon; this choice decides fitCenter versus
      // downscaling, and zero versus small-icon padding.
      final boolean isLarge = this.cardData.getLargeIcon() != null;

      // Clears the old card's image and background so they do not show while the new load is
      // running.
      coverImage.setBackgroundColor(0);
      coverImage.setImageDrawable(null);
      coverImage.invalidate();
      
      DrawableRequestBuilder<String> drawableRequestBuilder = Glide.with(context)
        .load("file://" + newIconKey);

      if(isLarge) {
        drawableRequestBuilder = drawableRequestBuilder.fitCenter();
      } else {
        drawableRequestBuilder = GlideHelper.decorateDownscale(context, drawableRequestBuilder);
      }
      
      // On failure Glide shows icon_notifications as the error drawable, and onLoadFailed below
      // adds small-icon padding and the fallback background.
      drawableRequestBuilder.error(R.drawable.icon_notifications)
        .into(new GlideDrawableImageViewTarget(coverImage) {
            @Override
            public void onResourceReady(GlideDrawable resource,
                GlideAnimation<? super GlideDrawable> animation)
            {

                super.onResourceReady(resource, animation);
                // The background colour and padding are set only once a load succeeds, so the view
                // keeps a transparent background while the image is loading.
                coverImage.setBackgroundColor(context.getResources().getColor(
                    R.color.lightest_gray));

                if (isLarge) {
                    coverImage.setPadding(0, 0, 0, 0);
                } else {
                    coverImage.setPadding(smallIconPaddingLeftRight,
                            smallIconPaddingTopBottom, smallIconPaddingLeftRight,
                            smallIconPaddingTopBottom);
                }
                coverImage.invalidate();
            }

            @Override
            public void onLoadFailed(Exception exp, Drawable errorDrawable) {
                super.onLoadFailed(exp, errorDrawable);

                coverImage.setPadding(smallIconPaddingLeftRight,
                        smallIconPaddingTopBottom, smallIconPaddingLeftRight,
                        smallIconPaddingTopBottom);
                coverImage.setBackgroundColor(context.getResources().getColor(R.color.fallback_bg_color));
                coverImage.invalidate();
            }
        });
    }

    @Override
    public void onClick(View v) {
      if (notificationCardEventListener != null)
      {
        // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while a removal or data change
        // is pending layout, and the listener receives that value unchanged.
        notificationCardEventListener.onClick(cardData, getAdapterPosition(), v);
      }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (notificationCardEventListener != null)
      {
        // The listener's result is returned as is, so true consumes the key and false leaves it to
        // normal handling.
        return notificationCardEventListener.onKey(cardData, getAdapterPosition(), v, keyCode, event);
      }

      return false;
    }

    @Override
    public void onFocusChange(View view, boolean gainFocus)
    {
      if(gainFocus){
        AnimationUtils.animateCardOnFocus(view);
      } else {
        AnimationUtils.animateCardOffFocus(view);
      }
    }
  }

  /**
   * freeze and thaw only toggle the flag; thaw does not reapply a list that setItems dropped or
   * notify any change.
   */
  public void freeze() {
    frozen = true;
  }

  public void thaw() {
    frozen = false;
  }
}

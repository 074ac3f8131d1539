package com.yahoo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.yahoo.mobile.client.android.fuji.R;
import com.yahoo.mobile.client.share.animatedview.AnimatedView;
import com.yahoo.mobile.client.share.util.UiThreadUtils;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.widget.dialogs.GenericConfirmationDialogFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;

/**
 * FujiSuperToast extends the functionality of the Android Toast to be able to hold nearly anything. It provides a
 * similar interface to a Toast but allows the user more customizability.
 *
 * {@link #attachToastsToActivity} injects the toast container into the current activity, and
 * {@link #detachToastsFromActivity} removes it again. When a toast is re-attached before its dismissal time has
 * passed, it is shown for the remainder of its duration.
 */
public class FujiSuperToast {

  /**
   * Single shared instance. The handler, animators and listeners all reach toast state through
   * getInstance(), so all activities share one toast.
   */
  private static final FujiSuperToast instance = new FujiSuperToast();

  public static final int BACKGROUND_RED = 1;
  public static final int BACKGROUND_GREEN = 2;
  public static final int BACKGROUND_BLUE = 3;
  public static final int BACKGROUND_ORANGE = 4;
  public static final int BACKGROUND_SOLID_BLUE = 5;

  public static final int LENGTH_SHORT_MS = 2000;
  public static final int LENGTH_MEDIUM_MS = 3000;
  public static final int LENGTH_LONG_MS = 5000;
  public static final int LENGTH_VERY_SHORT_MS = 1000;
  /**
   * 1 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
   */
  public static final int LENGTH_NO_DISMISSAL = 1*60*60*1000;
  public static final int SUPER_TOAST_VIEW_ID_INVALID = -1;

  private ObjectAnimator clipAnimator;
  private ObjectAnimator translationAnimator;
  private AnimatorSet animatorSet;

  final ToastContainer container;
  final ToastHandler toastHandler;
  Activity activity;

  /**
   * Wall-clock time (System.currentTimeMillis) at which the current toast is due to hide. 0 means
   * none is pending. attachToastsToActivity compares against it to decide whether to restore the
   * toast.
   */
  long dismissalTime;
  private boolean persistAcrossActivities;
  private IToastAnimationUpdateListener animationListener;
  private IEmptyToastListener emptyToastListener;
  private HashMap<String, GenericConfirmationDialogFragment.ConfirmationDialogActionListener>
      dialogListeners;


  /**
   * Gets instance of superToast.
   */
  public static synchronized FujiSuperToast getInstance() {
    return instance;
  }

  private FujiSuperToast() {
    animatorSet = new AnimatorSet();
    // Default until the first show; every queueShow overwrites it with the caller's flag.
    persistAcrossActivities = true;
    container = new ToastContainer();
    toastHandler = new ToastHandler();
  }

  /**
   * Attaches the super toast to the target activity.
   *  @param activity The Activity to which the toast will be attached
   * @param persistAcrossActivity should the toast persist as the activities change
   */
  public void attachToastsToActivity(final Activity activity, final boolean persistAcrossActivity) {
    attachToastsToActivity(activity, persistAcrossActivity, null);
  }

  /**
   * Detaches the super toast from the target activity.
   * @param activity The Activity to which the toast will be detached.
   */
  public void detachToastsFromActivity(final Activity activity) {
    // Only the currently attached activity can detach. A late detach from a previous activity,
    // arriving after a new one attached, is ignored so the new attachment survives.
    if (activity == this.activity) {
      // Stop dismissal timer
      toastHandler.removeMessages(Messages.HIDE_TOAST);

      if (animatorSet != null) {
        // end() jumps running animators to their final values and fires end listeners, so an
        // animate-out in progress clears its content before the container is removed.
        animatorSet.end();
      }

      // Nulls the container view, so the next attach inflates a fresh one.
      container.detach();
      this.activity = null;
    }
  }

  /**
   * Dismisses the toast if it was previously showing.
   */
  public void dismiss() {
    // Posted to the main-looper handler, so it may be called from any thread. It hides even toasts
    // shown without auto-dismiss, and the handler also resets dismissalTime to 0.
    toastHandler.sendMessage(toastHandler.obtainMessage(FujiSuperToast.Messages.HIDE_TOAST));
  }

  /**
   * Gets the Activity this SuperToast is currently attached to.
   *
   * @return reference to the target activity
   */
  public Activity getActivity() {
    return activity;
  }

  /**
   * Gets the listener for when the toast is empty.
   *
   * @return listener for when the toast is empty
   */
  public IEmptyToastListener getEmptyToastListener() {
    return emptyToastListener;
  }

  /**
   * Gets the height of the FujiSuperToast Layout.
   */
  public int getLayoutHeight() {
    // 0 while no container is attached.
    return (container.getContainer() != null) ? container.getContainer().getHeight() : 0;
  }

  /**
   * Gets the reference to the FujiSuperToast handler. This will be used to send super toast
   * messages.
   *
   * @return FujiSuperToast object reference.
   */
  public ToastHandler getToastHandler() {
    return toastHandler;
  }

  /**
   * Determines if the view is fully visible and its id matches the super toast's current content
   * id.
   *
   * @param id The content id to test for (this doesn't have to be the root of the view)
   * @return true if this view with the provided id is fully visible otherwise false.
   */
  public boolean isShowingView(int id) {
    // The invalid id matches any content; only visibility is checked.
    if (id == SUPER_TOAST_VIEW_ID_INVALID) {
      return container.getContainer() != null && isFullyVisible();
    }

    return container.getContainer() != null && isFullyVisible() && container.getContentId() == id;
  }

  /**
   * Removes the animation listener.
   */
  public void removeAnimationListener() {
    animationListener = null;
  }

  /**
   * Removes the empty listener.
   */
  public void removeEmptyToastListener() {
    emptyToastListener = null;
  }

  /**
   * Sets the animation listener.
   *
   * @param listener the listener to set
   */
  public void setAnimationListener(IToastAnimationUpdateListener listener) {
    animationListener = listener;
  }

  /**
   * Sets the dismissal time. Intended for FujiSuperToast itself and test cases.
   *
   * @param newDismissalTime dismissal time
   */
  @VisibleForTesting
  public void setDismissalTime(long newDismissalTime) {
    dismissalTime = newDismissalTime;
  }

  /**
   * Sets the listener for when the toast is empty.
   *
   * @param listener the listener to set
   */
  public void setEmptyToastListener(IEmptyToastListener listener) {
    emptyToastListener = listener;
  }

  /**
   * Displays FujiSuperToast.
   *
   * @param builder The fuji super toast builder.
   */
  public void show(@NonNull FujiSuperToastBuilder builder) {
    queueShow(builder.getView(), builder.getBackgroundDrawable(),
        builder.getDurationMs(), builder.getShouldPersistAcrossActivities(),
        builder.getAnimatedIcon(), builder.getAllowAutoDismiss(),
        builder.shouldAddExtraBottomMargin());
  }

  /**
   * Displays GenericConfirmationDialogFragment.
   *
   * @param tag The tag assigned to the fragment.
   * @param title The dialog title.
   * @param message The dialog message.
   * @param yesButton The text for the positive button.
   * @param noButton The text for the negative button.
   * @param listener The listener for the dialog.
   */
  public void showGenericConfirmationDialogFragment(@NonNull String tag, String title,
      String message, String yesButton, String noButton,
      @NonNull GenericConfirmationDialogFragment.ConfirmationDialogActionListener listener) {

    GenericConfirmationDialogFragment dialogFragment =
        GenericConfirmationDialogFragment.newInstance(title, message, yesButton,
            noButton, listener);
    // Requires an attached activity that is a FragmentActivity; otherwise the cast fails.
    FragmentManager fragmentManager =
        ((FragmentActivity) activity).getSupportFragmentManager();

    dialogFragment.show(fragmentManager, tag);

    if (dialogListeners == null) {
      dialogListeners = new HashMap<>();
    }
    // Kept by tag so that attaching a later activity can hand the listener to the fragment found
    // under that tag. Reusing a tag replaces the earlier listener.
    dialogListeners.put(tag, listener);
  }

  /**
   * Moves the Toast offscreen and clears the container once the animation has finished.
   */
  private void animateOut() {
    if (container.getContainer() == null) {
      return;
    }

    // The AnimatorSet is reused for every in and out animation, so old listeners are stripped
    // first. Without this, a previous out animation's clear listener would also fire when the next
    // animation ends or is cancelled.
    cancelAnimations();

    prepareAnimators(false);

    translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator moves root_layout, and this mirrors the value onto the container.
        // getOutFraction and isFullyVisible read the container's translation.
        container.getContainer().setTranslationY((float) valueAnimator.getAnimatedValue());
        if (getInstance().animationListener != null) {
          getInstance().animationListener.onAnimationOutUpdated(getOutFraction());
        }
      }
    });

    // Content is cleared on both end and cancel, so the container is always left empty and
    // IEmptyToastListener is notified.
    animatorSet.addListener(new AnimatorListenerAdapter() {
      private void clearContainer() {
        container.clear();
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        clearContainer();
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        clearContainer();
      }
    });

    animatorSet.playTogether(translationAnimator, clipAnimator);
    animatorSet.start();
  }

  /**
   * Gets the fraction of the animation that's completed where 1.0 is completely animated out.
   */
  private float getOutFraction() {
    // Example: height 120 and translationY 60 give 0.5. Translation past the height, which happens
    // because the travel includes the bottom margin, reports 1. Zero height also reports 1, which
    // avoids dividing by zero.
    float currentY = container.getContainer().getTranslationY();
    float containerHeight = getLayoutHeight();
    return currentY > containerHeight || containerHeight == 0 ? 1 : currentY / containerHeight;
  }

  /**
   * Gets the fraction of the animation that's completed where 1.0 is completely animated in.
   */
  final float getInFraction() {
    // Example: height 120 and translationY 30 give a remaining 90, so 0.75. Translation at or
    // above 0 reports 1, as does zero height.
    float remainingY = getLayoutHeight() - container.getContainer().getTranslationY();
    float containerHeight = getLayoutHeight();
    return remainingY > containerHeight || containerHeight == 0 ? 1 : remainingY / containerHeight;
  }

  /**
   * Returns whether or not the Toast is fully visible.
   */
  final boolean isFullyVisible() {
    // Fully visible means laid out (non-zero height) and translationY exactly 0. Callers must
    // ensure a container exists.
    return container.getContainer().getHeight() != 0 && container.getContainer().getTranslationY() == 0f;

  }

  /**
   * Only listeners are removed; the set itself is not stopped here. This does nothing until
   * animators have been prepared once.
   */
  private void cancelAnimations() {
    if (translationAnimator != null && animatorSet != null) {
      animatorSet.removeAllListeners();
      translationAnimator.removeAllListeners();
      translationAnimator.removeAllUpdateListeners();
    }
  }

  /**
   * Attaches the super toast to the target activity.
   *  @param activity The Activity to which the toast will be attached
   * @param persistAcrossActivity should the toast persist as the activities change
   * @param toastContainer the view container on which toasts will show
   */
  public void attachToastsToActivity(
      final Activity activity,
      final boolean persistAcrossActivity,
      @Nullable final ViewGroup toastContainer) {
    this.activity = activity;

    // A null toastContainer makes the container attach to the activity's content frame.
    container.attach(activity, toastContainer);

    long currentTime = System.currentTimeMillis();

    // Check if we have a view and a dismissal time in the future, we shouldn't destroy it.
    if (currentTime < dismissalTime) {
      // If we've been told not to persist across activities, remove it.
      if (persistAcrossActivities || persistAcrossActivity) {
        container.moveOffscreenTop();
        // Reschedule for removal.
        toastHandler.sendMessageDelayed(
            toastHandler.obtainMessage(Messages.HIDE_TOAST), dismissalTime - currentTime);
      } else {
        // Not persisting, so content is removed and the empty listener is notified.
        container.clear();
      }
    } else {
      container.clear();
    }

    // For each stored dialog tag, the fragment found in the new activity gets its listener again.
    // Tags with no fragment are dropped through the iterator, which avoids a
    // ConcurrentModificationException.
    if (dialogListeners != null) {
      for (Iterator<String> iterator = dialogListeners.keySet().iterator(); iterator.hasNext(); ) {
        String tag = iterator.next();
        FragmentManager fragmentManager =
            ((FragmentActivity) this.activity).getSupportFragmentManager();
        GenericConfirmationDialogFragment dialogFragment = (GenericConfirmationDialogFragment) fragmentManager.findFragmentByTag(tag);

        if (dialogFragment != null) {
          dialogFragment.setListener(dialogListeners.get(tag));
        } else {
          iterator.remove();
        }
      }
    }
  }

  private void queueShow(
      @NonNull View view,
      @Nullable Drawable drawable,
      int durationMs,
      boolean persistAcrossActivities,
      @Nullable AnimatedView animatedIcon,
      boolean autoDismiss,
      boolean addExtraBottomMargin) {

    // Stored even when the show is abandoned below, so it still governs the next re-attach.
    this.persistAcrossActivities = persistAcrossActivities;

    // Nothing is shown when Util.isFinishing reports the attached activity.
    if (Util.isFinishing(activity)) {
      return;
    }

    // Posted to the UI thread because the task touches views.
    UiThreadUtils.runOnUiThread(new ToastShowTask(this, view, drawable, animatedIcon,
        addExtraBottomMargin, durationMs, autoDismiss));
  }

  /**
   * Sets the view and displays FujiSuperToast.
   *
   * @param view              The View to display
   * @param durationMs        How long to display the super toast in milliseconds, see the LENGTH_* constants.
   * @param persistAcrossActivities Whether or not you wish the super toast to persist across activity changes.
   */
  public void show(@NonNull View view, int durationMs, boolean persistAcrossActivities) {
    // Uses the view's own background, no animated icon, auto-dismiss on and the standard bottom
    // margin.
    queueShow(view, view.getBackground(), durationMs, persistAcrossActivities, null, true, false);
  }

  /**
   * Sets the content of the container to whatever you provide. Note that all the clean up of views are handled for you.
   *
   * @param toastView The new view displayed when this super toast shows.
   * @param background The background of the toast
   */
  final void setContent(@NonNull View toastView, @NonNull Drawable background, @Nullable AnimatedView animatedIcon) {
    container.setToastView(toastView);
    container.setBackground(background);
    container.setAnimatedIcon(animatedIcon);
  }

  /**
   * Prepares animators.
   *
   * @param isIn Whether the animators are entering or exiting.
   */
  private void prepareAnimators(boolean isIn) {
    int pixelHeight = container.getContainer().getHeight();
    int pixelWidth = container.getContainer().getWidth();
    // Travel distance is height plus bottom margin, so the toast clears the bottom edge. Example:
    // 120 px height and 36 px margin give 156 px.
    float translationBy = pixelHeight + this.container.getBottomMargin();
    Rect outRect = new Rect(
        0,
        0,
        pixelWidth,
        0);
    Rect inRect = new Rect(0, 0, pixelWidth, pixelHeight + this.container.getBottomMargin());

    // The clip rectangle grows or shrinks in step with the translation. Both animators run 300 ms;
    // ToastLayoutListener adds up to 300 ms of display time to match.
    clipAnimator =
        ObjectAnimator.ofObject(container.getContainer(),
            "clipBounds",
            new CompatRectEvaluator(), isIn ? outRect : inRect, isIn ? inRect : outRect);
    clipAnimator.setDuration(300L);

    translationAnimator = ObjectAnimator.ofFloat(container.getContainer().findViewById(R.id.root_layout),
        "translationY",
        isIn ? translationBy : 0f, isIn ? 0f : translationBy);
    translationAnimator.setDuration(300L);
  }

  final void setExtraBottomMargin(boolean addExtra) {
    container.setExtraBottomMargin(addExtra);
  }

  /**
   * Moves the Toast from offscreen to onscreen and plays the animated icon once fully visible.
   */
  final void animateIn() {
    cancelAnimations();

    prepareAnimators(true);

    translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        container.getContainer().setTranslationY((float) valueAnimator.getAnimatedValue());

        if (getInstance().animationListener != null) {
          getInstance().animationListener.onAnimationInUpdated(getInFraction());
        }

        // The icon plays only once the toast is fully in. The null check is repeated after the 10
        // ms delay because the icon may be replaced or cleared in between.
        if (getInFraction() == 1 && container.getAnimatedIcon() != null) {
          container.getAnimatedIcon().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (container.getAnimatedIcon() != null) {
                container.getAnimatedIcon().play();
              }
            }
          }, 10);
        }
      }
    });

    animatorSet.playTogether(translationAnimator, clipAnimator);
    animatorSet.start();
  }

  public static final class Messages {
    public static final int HIDE_TOAST = 1;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface BackgroundColor { }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Duration { }

  /**
   * Bound to the main looper, so HIDE_TOAST is always handled on the UI thread whichever thread
   * sent it.
   */
  public static class ToastHandler extends Handler {

    public ToastHandler() {
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      switch(msg.what) {
        case Messages.HIDE_TOAST:
          // The dismissal time is reset so a later attach does not restore a toast that has
          // already been hidden.
          getInstance().animateOut();
          // Clear dismissal time (used to reattach to existing toasts on an activity change)
          getInstance().setDismissalTime(0L);

          break;
        default:
          super.handleMessage(msg);
      }
    }

  }

  /**
   * Keeps content, background and icon apart from the container view, so they survive a detach and
   * are re-added on the next attach.
   */
  static class ToastContainer {
    private View content;
    private ViewGroup containerView;
    private ViewGroup host;
    private int bottomMargin;
    private Drawable background;
    private AnimatedView animatedIcon;

    private ToastContainer() {
    }

    /**
     * Sets the content of the target view and, if the container exists, replaces its views with the new one.
     *
     * @param toastContent a new view for the toast
     */
    public void setToastView(View toastContent) {
      content = toastContent;
      content.setId(toastContent.getId());
      // With no container, the content is only remembered and gets added on the next attach.
      if (containerView != null) {
        containerView.removeAllViews();
        containerView.addView(content); // Add the new views.
      }
    }

    /**
     * Clears the container, at the moment this simply removes all of the views.
     */
    public void clear() {
      containerView.removeAllViews();
      content = null;

      if (getInstance().getEmptyToastListener() != null) {
        getInstance().getEmptyToastListener().onEmpty();
      }
    }

    @Nullable
    public AnimatedView getAnimatedIcon() {
      return animatedIcon;
    }

    public int getBottomMargin() {
      // -1 while no container is attached.
      return this.containerView == null ? -1 : this.bottomMargin;
    }

    /**
     * Gets the container for the Toast.
     *
     * @return a reference to a ViewGroup
     */
    public View getContainer() {
      return containerView;
    }

    public int getContentId() {
      return content != null ? content.getId() : SUPER_TOAST_VIEW_ID_INVALID;
    }

    /**
     * Move the container offscreen, above the top.
     */
    public void moveOffscreenTop() {
      // Negative height places the container above its top edge.
      containerView.setTranslationY(getContainer().getHeight() * -1);
    }

    /**
     * Move the container offscreen, below the bottom.
     */
    public void moveOffscreenBottom() {
      containerView.setTranslationY(containerView.getHeight());
    }

    /**
     * Sets whether the view should add a bottom margin to make it appear higher.
     */
    public void setExtraBottomMargin(boolean addExtra) {
      if (containerView != null) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        // 50 dp with the extra margin, otherwise 12 dp. The value is stored so the animations
        // travel past the new margin.
        int newBottom = (int) Util.convertDipsToPixels(addExtra ? 50.0 : 12.0, containerView.getContext());
        layoutParams.bottomMargin = newBottom;
        containerView.setLayoutParams(layoutParams);
        bottomMargin = newBottom;
      }
    }

    /**
     * Sets background for Toast.
     *
     * @param background Background
     */
    public void setBackground(Drawable background) {
      this.background = background;
      if (containerView != null) {
        containerView.setBackground(background);
      }
    }

    public void setAnimatedIcon(@Nullable AnimatedView animatedIcon) {
      this.animatedIcon = animatedIcon;
    }

    /**
     * Adds the views to a new activity, and create the container if necessary
     *
     * @param activity The activity on which we want to add the container.
     */
    public void attach(Activity activity, @Nullable ViewGroup host) {
      if (host == null) {
        this.host = activity.findViewById(android.R.id.content);
      } else {
        this.host = host;
      }

      // The container is inflated once and reused. Inflating without attaching to the host still
      // gives host-compatible layout params, whose bottom margin becomes the initial value.
      if (containerView == null) {
        containerView = (ViewGroup) LayoutInflater.from(activity.getApplicationContext())
            .inflate(R.layout.fuji_super_toast_container, this.host, false);
        bottomMargin = ((ViewGroup.MarginLayoutParams) containerView.getLayoutParams()).bottomMargin;
      } else {
        // Unattach if it was already attached.
        if (containerView.getParent() != null) {
          ((ViewGroup) containerView.getParent()).removeView(containerView);
        }

        // Unbind the child views from the previous host.
        containerView.removeAllViews();
      }

      // Stored background and content are re-applied because a reused container had its children
      // removed.
      containerView.setBackground(background);
      if (content != null) {
        containerView.addView(content);
      }

      this.host.addView(containerView);

      // Clickable, so touches on the toast are consumed instead of reaching views beneath it.
      containerView.setClickable(true);
    }

    /**
     * Detaches the container from the previous host
     */
    public void detach() {
      host = null;
      if (containerView != null) {
        // Children are removed so the content view can be added to the next container; a view can
        // have only one parent.
        containerView.removeAllViews();
        ((ViewGroup) containerView.getParent()).removeView(containerView);
        containerView = null;
      }
    }
  }

  /**
   * Listens for the completion of animation in/out events on the toast.
   */
  public interface IToastAnimationUpdateListener {
    /**
     * When the animation in is updated, sends an update event. 1.0 is completely in.
     * @param fraction (0,1) that the toast is completely animated in.
     */
    void onAnimationInUpdated(float fraction);

    /**
     * When the animation out is updated, sends an update event. 1.0 is completely out.
     * @param fraction (0,1) that the toast is completely animated out.
     */
    void onAnimationOutUpdated(float fraction);

  }

  /**
   * Listens for the toast container becoming empty.
   */
  public interface IEmptyToastListener {
    /**
     * Lets the listener know that the Toast is empty.
     */
    void onEmpty();
  }
}

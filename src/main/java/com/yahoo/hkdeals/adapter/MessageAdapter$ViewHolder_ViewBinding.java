/*
 * Connects a MessageAdapter row holder to its item views. The constructor finds the icon, title,
 * time, content and container views by ID, checks each view's type, and writes it into the
 * holder's fields. unbind reverses this by nulling all five fields and forgetting the holder. A
 * second call throws because target is already null.
 */
package com.yahoo.hkdeals.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class MessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MessageAdapter.ViewHolder target;

  @UiThread
  public MessageAdapter$ViewHolder_ViewBinding(MessageAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing from the inflated view or if the view found has a
    // different class.
    target.messageIv = Utils.findRequiredViewAsType(source, R.id.message_iv, "field 'messageIv'", ImageView.class);
    target.messageTitleTv = Utils.findRequiredViewAsType(source, R.id.message_title_tv, "field 'messageTitleTv'", TextView.class);
    target.messageTimeTv = Utils.findRequiredViewAsType(source, R.id.message_time_tv, "field 'messageTimeTv'", TextView.class);
    target.messageContentTv = Utils.findRequiredViewAsType(source, R.id.message_content_tv, "field 'messageContentTv'", TextView.class);
    target.messageItemLl = Utils.findRequiredViewAsType(source, R.id.message_item_ll, "field 'messageItemLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageIv = null;
    target.messageTitleTv = null;
    target.messageTimeTv = null;
    target.messageContentTv = null;
    target.messageItemLl = null;
  }
}

/*
 * Shows each liked product in a list row: merchant, title, price, a formatted liked count, a gray
 * or red corner tag, a countdown, the product image and a collect checkbox. getView inflates a row
 * only once and keeps its views in a ViewHolder stored as the view's tag, then rebinds the row
 * every time it is reused. A checkbox click goes first to the registered collectLisetener and then
 * flips the item's ischecked flag locally. startCountDown and startToNearlySell each cancel any
 * timer running on the row's CountDownTextView before starting a new one-second timer.
 */
package com.yahoo.hkdeals.ui.home.myfav;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.ui.view.CountDownTextView;
import com.yahoo.hkdeals.ui.view.MyCountDownTimer;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.view.ProductImageView;
import com.yahoo.hkdeals.utils.QRCodeUtils;
import com.yahoo.hkdeals.utils.TimerUtils;
import com.yahoo.hkdeals.utils.Utils;

import java.util.List;

public class FavAdapter extends BasicAdapter {

	/**
	 * Views of one row, looked up once at inflation so that reused rows skip findViewById.
	 */
	class ViewHolder {
		ProductImageView image;
		TextView merchantName;
		TextView likedCount;
		TextView title;
		PriceTextView price;
		CheckBox collectCheckBox;
		CountDownTextView countDown;
		TextView tag;
	}

	/**
	 * Holds the row currently being bound; each getView call reassigns it.
	 */
	private ViewHolder holder;
	/**
	 * Receives checkbox clicks; if it stays null, a click only toggles ischecked.
	 */
	private collectLisetener listener;
	
	public FavAdapter(Context context, List<?> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A non-null convertView is a recycled row that already carries its ViewHolder as its tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_fav, null);
			holder = new ViewHolder();
			holder.image = view
					.findViewById(R.id.goods_image_iv);
			holder.merchantName = view.findViewById(R.id.mer_id);
			holder.likedCount = view.findViewById(R.id.fav_num_id);
			holder.title = view.findViewById(R.id.p_title_tv);
			holder.price = view.findViewById(R.id.price_tv);
			
			holder.collectCheckBox = view
					.findViewById(R.id.treasure_collect_cb);
			holder.countDown = view.findViewById(R.id.car_item_count_down_tv);
			holder.tag = view.findViewById(R.id.tag_iv);
			// Storing the holder on the view lets the else branch get it back by a cast.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final ProductResponse item = (ProductResponse) list.get(position);
		holder.merchantName.setText(item.mername);
		holder.title.setText(item.title);
		holder.price.setText(item.currentPrice);
		// A null likedCount shows as blank text instead of being formatted.
		if (item.likedCount !=null){
		holder.likedCount.setText(QRCodeUtils.CountFormat(item.likedCount));
		}else
			holder.likedCount.setText("");
		// PREANNOUNCE takes priority and shows the gray tag; otherwise only DEALS items can get
		// the red tag. status and property must be non-null, because equals is called on them.
		if(item.status.equals("PREANNOUNCE")){
			holder.tag.setVisibility(View.VISIBLE);
			holder.tag.setText("即將\n開賣");
			holder.tag.setBackgroundResource(R.drawable.round_solid_gray_bg);
	    }else if(item.property.equals("DEALS")){
	    	// The end date has its T replaced by a space to match the pattern, and the result is
	    	// compared with the current time in seconds. Example: an end 10 hours away gives
	    	// 36000, which is under 86400, so the red tag shows; an end already passed gives a
	    	// negative value and also shows it.
	    	long dealEndTime = TimerUtils.format(item.redeemEndDate.replace("T", " "), "yyyy-MM-dd HH:mm:ss");
	    	long lastTime = dealEndTime-System.currentTimeMillis()/1000;
	    	if(lastTime < 24 * 3600){
					holder.tag.setVisibility(View.VISIBLE);
					holder.tag.setText("最後\n今天");
					holder.tag.setBackgroundResource(R.drawable.round_solid_red_bg);
			}else{
				   holder.tag.setVisibility(View.GONE);
			}
	    }else{
			   holder.tag.setVisibility(View.GONE);
	    }
		// A selling deal counts down to its end, and any PREANNOUNCE item counts down to its sale
		// start. Every other case hides the countdown and cancels its timer, which stops a timer
		// this recycled row may still hold from an earlier item.
		if(item.property.equals("DEALS")){
				switch(item.status){
				case "SELLING":
					 holder.countDown.setVisibility(View.VISIBLE);
					 startCountDown(holder.countDown, item.getEndLongTime());
					 break;
				case "PREANNOUNCE":
					 holder.countDown.setVisibility(View.VISIBLE);
					 startToNearlySell(holder.tag,holder.countDown,item.getNearlySell());
					 break;
				default:
					holder.countDown.setVisibility(View.GONE);
					holder.countDown.toCancel();
					break;
				}
               
		}else{ 
			  if(item.status.equals("PREANNOUNCE")){
		              holder.countDown.setVisibility(View.VISIBLE);
		              startToNearlySell(holder.tag,holder.countDown,item.getNearlySell());
			  }else{
		           holder.countDown.setVisibility(View.GONE);
		           holder.countDown.toCancel();
			  }
	}
		holder.image.setImageData(Utils.getImageUrl(item),item.status,item.isDeals());
		
		// A null ischecked counts as liked and is drawn orange and checked; "0" means unliked and
		// is drawn gray; any other value means liked.
		if (item.ischecked == null) {
			holder.likedCount.setTextColor(Color.parseColor("#fc8400"));
			holder.collectCheckBox.setChecked(true);
		} else {
			if (item.ischecked.equals("0")) {
				holder.likedCount.setTextColor(Color.parseColor("#b9bdc5"));
				holder.collectCheckBox.setChecked(false);
			} else {
				holder.likedCount.setTextColor(Color.parseColor("#fc8400"));
				holder.collectCheckBox.setChecked(true);
			}
		}

		// A new listener is set on each bind so that it captures this row's position and item.
		holder.collectCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the flag flips, so it sees the checkbox's new checked
				// state but the item's old ischecked.
				if (listener != null)
					listener.onClick(v, position);
				// Toggles in line with the display rule: null becomes "0", "0" becomes "1", and
				// anything else becomes "0".
				if (item.ischecked == null) {
					item.ischecked = "0";
				} else {
					if (item.ischecked.equals("0")) {
						item.ischecked = "1";
					} else {
						item.ischecked = "0";
					}
				}
			}
		});

		return view;
	}
	
	public interface collectLisetener {
		public void onClick(View v, int position);
	}

	public void setoncollectLisetener(collectLisetener listener) {
		this.listener = listener;
	}
	 /**
	  * Counts down to the sale start with a one-second tick; when it finishes, both the tag and
	  * the countdown are hidden.
	  */
	 public void startToNearlySell(final TextView tagText,final CountDownTextView countDown,final long nearlySellTime) {

	        // Any running timer is cancelled first so that the old timer stops writing into this
	        // view.
	        if (countDown != null) {
	            if (countDown.isStart()) {
	                countDown.toCancel();
	            }
	            countDown.setCountDownTimer(new MyCountDownTimer(nearlySellTime, 1000) {

	                @Override
	                public void onTick(long millisUntilFinished) {
	            		countDown.setText(TimerUtils.transformToNearlyTime(millisUntilFinished));
	                }

	                @Override
	                public void onFinish() {

	                    tagText.setVisibility(View.GONE);
	                	countDown.setVisibility(View.GONE);
	                    countDown.toCancel();
	                }
	            });
	            countDown.toStart();

	        }
	    }
	 /**
	  * Works like startToNearlySell, but shows transformToTime text and on finish hides only the
	  * countdown, leaving the tag as it is.
	  */
	 private void startCountDown(final CountDownTextView countDown, long endLongTime) {
		
		if(countDown !=null){
			if(countDown.isStart()){
				countDown.toCancel();
			}
			countDown.setCountDownTimer(new MyCountDownTimer(endLongTime, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					countDown.setText(TimerUtils.transformToTime(millisUntilFinished));
				}
				@Override
				public void onFinish() {
					countDown.setVisibility(View.GONE);
					countDown.toCancel();
					
				}
			});
			countDown.toStart();
		}
	}
}

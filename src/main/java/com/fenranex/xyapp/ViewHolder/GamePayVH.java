/*
 * Binds the widgets of a game payment layout and fills them from a GamePayVO. The constructor
 * looks up every widget once, so render can be called repeatedly on the same view with new data.
 * The radio buttons for points and coupon payment are shown or hidden by string flags in the value
 * object.
 */
package com.fenranex.xyapp.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenranex.xyapp.R;
import com.fenranex.xyapp.bean.GamePayVO;

public class GamePayVH {
	public TextView tv_product; //消费商品主体名(比如：传奇)
	public TextView tv_des; //消费描述（比如：1元购买20点游戏币）
	public TextView tv_origin_price; //商品原价
	public TextView tv_reduce; //立减的钱数
	public TextView tv_final_price; //最终价格
	public RadioButton rb_pay_use_jifen; // 能否使用积分支付
	public TextView tv_jifen_info; // 积分信息（能使用多少积分）
	public RadioButton rb_pay_use_coupon; // 能否使用代金劵支付
	public TextView tv_djq_info; // 代金卷信息（能使用多少代金劵）

	private Context mContext;
	private View mView;

	public GamePayVH(Context context, View view){
		mContext = context;
		mView = view;

		initView();
	}

	/**
	 * findViewById returns null if the passed view lacks one of these ids, and render would then
	 * throw on that field.
	 */
	public void initView(){
		tv_product = (TextView)mView.findViewById(R.id.product_subject);
		tv_des = (TextView)mView.findViewById(R.id.product_info);
		tv_origin_price = (TextView)mView.findViewById(R.id.product_price);
		tv_reduce = (TextView)mView.findViewById(R.id.reduce_price);
		tv_final_price = (TextView)mView.findViewById(R.id.final_price);
		tv_djq_info = (TextView)mView.findViewById(R.id.djq_extra_info);
		tv_jifen_info = (TextView)mView.findViewById(R.id.jifen_extra_info);
		rb_pay_use_coupon = (RadioButton)mView.findViewById(R.id.pay_use_coupon);
		rb_pay_use_jifen = (RadioButton)mView.findViewById(R.id.pay_use_jifen);
	}

	/**
	 * Texts are shown exactly as the value object holds them; no price arithmetic is done here,
	 * and final_price is not read.
	 */
	public void render(GamePayVO mGamePayVO){
		tv_product.setText(mGamePayVO.text_product);
		tv_des.setText(mGamePayVO.text_des);
		tv_origin_price.setText(mGamePayVO.text_origin_price);
		tv_reduce.setText(mGamePayVO.text_reduce);
		tv_final_price.setText(mGamePayVO.text_final_price);
		tv_djq_info.setText(mGamePayVO.text_djq_info);
		tv_jifen_info.setText(mGamePayVO.text_jifen_info);

		//后台控制是否显示用积分和用优惠券支付的radio
		if(!mGamePayVO.text_can_use_jifen.equals("yes")) {
			rb_pay_use_jifen.setVisibility(View.GONE);
		}
		else {
			rb_pay_use_jifen.setVisibility(View.VISIBLE);
		}

		// Only the exact lowercase string "yes" shows the radio; an empty string, as in a new
		// GamePayVO, hides it, and a null value would throw.
		if(!mGamePayVO.text_can_use_yhq.equals("yes")) {
			rb_pay_use_coupon.setVisibility(View.GONE);
		}
		else {
			rb_pay_use_coupon.setVisibility(View.VISIBLE);
		}

	}

}

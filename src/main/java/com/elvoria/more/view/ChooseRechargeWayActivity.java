/*
 * Lets the user pay for a gold coin or VIP order through one of the payment channels listed in the
 * incoming Intent. onCreate checks the order extras and shows only the channels named in pay_type.
 * A click records payType, shows a wait dialog and sends CommitOrderTask with the order id and
 * channel. Its reply, taskID 10 in onResult, must carry errno 0 and a data object whose paymode
 * equals payType; the channel's own fields then start the Alipay, UnionPay or WeChat payment.
 * Outcomes come back through the Alipay thread, onActivityResult or onNewIntent, and each success
 * path calls onPaySuccess.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elvoria.chat.activity.ChatActivity;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.more.entity.VipImage;
import com.elvoria.more.entity.VipInfo;
import com.elvoria.more.pay.util.PayDecoder;
import com.elvoria.more.pay.util.PayResult;
import com.elvoria.more.task.CommitOrderTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择充值渠道
 */
public class ChooseRechargeWayActivity extends BaseActivity implements View.OnClickListener,TaskCallback{
	private String orderGoldcoin;
	private String money;
	private String rechargeId;
	private WaitDialog loadingDialog;
	/**
	 * Channel names split from the comma-separated pay_type extra. This stays null when the extra
	 * is empty, which leaves all channel rows as the layout defines them.
	 */
	private String[] payTypes;
	/**
	 * Channel of the last click. onResult uses it to choose which fields to read from the order
	 * reply.
	 */
	private String payType;
	private  ImageView rechargeImage; 
	private  DisplayImageOptions imageOptions;
	/**
	 * A non-null value means a VIP purchase: it adds the ￥ prefix, loads the level image and sends
	 * success to the VIP screen.
	 */
	private VipInfo vipInfo = null;  		//购买的vip对象
	/**
	 * Cleared at the start of each order reply and set only when errno is 0.
	 */
	private String payResult;     //第一步请求订单后，获取的支付参数信息
	private Map<String, VipImage> vipImages = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Each failure path shows a numbered message and finishes before any layout is set. The
		// number tells which check failed.
		if (intent == null) {
			showToast("充值失败，请稍后再试(0)");
			finish();
		} else {
			orderGoldcoin = intent.getStringExtra("goldcoin");
			money = intent.getStringExtra("money");
			rechargeId = intent.getStringExtra("id");
			String pay_type = intent.getStringExtra("pay_type");
			if (!StringUtil.isEmpty(pay_type)) {
				payTypes = pay_type.split(",");
			}
			vipInfo = (VipInfo) intent.getSerializableExtra("vipInfo");
			if (StringUtil.isEmpty(rechargeId) || StringUtil.isEmpty(orderGoldcoin) || StringUtil.isEmpty(money)) {
				showToast("充值失败，请稍后再试(1)");
				finish();
			} else {
				setContentView(R.layout.choose_recharge_way_layout);
				((TextView) findViewById(R.id.titleTextView)).setText("选择充值渠道");
				if (payTypes != null) {
					findViewById(R.id.rl_alipay).setVisibility(View.GONE);
					findViewById(R.id.rl_wechat_pay).setVisibility(View.GONE);
					findViewById(R.id.rl_uppay).setVisibility(View.GONE);
					// For example, "alipay,wxpay" reveals the Alipay and WeChat rows and leaves
					// UnionPay hidden. Unknown names are ignored.
					for (int i = 0; i < payTypes.length; i++) {
						if (payTypes[i].equals("alipay")) {
							findViewById(R.id.rl_alipay).setVisibility(View.VISIBLE);
						}
						if (payTypes[i].equals("wxpay")) {
							findViewById(R.id.rl_wechat_pay).setVisibility(View.VISIBLE);
						}
						if (payTypes[i].equals("unionpay")) {  //银联
							findViewById(R.id.rl_uppay).setVisibility(View.VISIBLE);
						}
					}
				}
				rechargeImage = (ImageView) findViewById(R.id.iv_recharge); //会员标志
				TextView tvRechargeName = (TextView) findViewById(R.id.recharge_name);
				TextView tvRechargeMoney = (TextView) findViewById(R.id.recharge_money);
				Button consultTv = (Button) findViewById(R.id.consult_tv);
				String str = getString(R.string.consult_small_secretary);
				SpannableStringBuilder style = new SpannableStringBuilder(str);
				// Colors the string resource from index 10 to its end. The resource must be at
				// least 10 characters long, or setSpan throws.
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#3877ff")),
						10, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				consultTv.setText(style);
				tvRechargeName.setText(orderGoldcoin);
				tvRechargeMoney.setText(money);
				if (vipInfo != null) {  //如果为vip，价格前加上￥
					tvRechargeMoney.setText("￥"+money);
				}
				
				if ( vipInfo!=null ) {   //如果为vip，加载会员等级图片
					imageOptions = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisc(true)
							.imageScaleType(ImageScaleType.EXACTLY)
							.build();
					NearbyParser np = new NearbyParser();
					vipImages = np.getVipImages();
					rechargeImage.setBackgroundDrawable(null);
					// The image is shown only when the parsed map has an entry for the VIP level.
					if (vipImages != null && vipImages.get(vipInfo.getLevel()) != null) {
						ImageLoader.getInstance().displayImage(vipImages.get(vipInfo.getLevel()).getImg_url(), rechargeImage, imageOptions);
					}
				}
			}
		}
	}

	/**
	 * Each call creates a new dialog, which onResult dismisses and clears.
	 */
	private void showLoadingDialog(){
		loadingDialog = new WaitDialog(this);
		loadingDialog.setSmallSize();
		loadingDialog.display();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		case R.id.rl_alipay: //支付宝
			// Without a network no order is sent, and payType keeps its earlier value.
			if ( !NetworkUtil.hasNetwork() ) {
				ToastHelper.showToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
			} else {
				payType = "alipay";
				showLoadingDialog();
				// Sends the order id and the channel. The reply arrives in onResult as taskID 10.
				new CommitOrderTask(this).execute(new String[]{rechargeId, "alipay"});
			}
			break;
		case R.id.rl_wechat_pay:   //微信支付
			if ( !NetworkUtil.hasNetwork() ) {
				ToastHelper.showToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
			} else {
				payType = "wxpay";
				showLoadingDialog();
				new CommitOrderTask(this).execute(new String[]{rechargeId, "wxpay"});
			}
			break;
		case R.id.rl_uppay:      //银联充值
			if ( !NetworkUtil.hasNetwork() ) {
				ToastHelper.showToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
			} else {
				payType = "unionpay";
				showLoadingDialog();
				new CommitOrderTask(this).execute(new String[]{rechargeId, "unionpay"});
			}
			break;
		case R.id.consult_tv: //咨询小秘书
			// The chat screen opens only after the user info has loaded.
			if ( ApplicationBase.userInfo != null) {  //说明是获取了用户信息成功了，才能继续做下面操作
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("distance", "0.01km");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	private boolean toastShowing = false;
	/**
	 * Shows a centered long toast with a failure icon. An empty message leaves the layout's
	 * default text.
	 */
	private void showToast(String msg) {
		if (toastShowing)
			return;
		
		toastShowing = false;
		View toastView = LayoutInflater.from(this).inflate(R.layout.tos_show, null);
		TextView tv = (TextView) toastView.findViewById(R.id.tv_msg);
		ImageView imgView = (ImageView) toastView.findViewById(R.id.Control_MyTotali_Image);
		if (!StringUtil.isEmpty(msg))
			tv.setText(msg);
		
		imgView.setBackgroundResource(R.drawable.ms_failure_icon);
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	@Override
	public final void onResult(int taskID, Map<String, Object> result) {
		// The dialog is dismissed before any branch, so a reply with any task ID closes it.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (taskID == 10) {  //提交订单请求返回数据解析
			payResult = null;
			try {
				String payData = (String) result.get("result");
				AppLogs.logWarning("zhangsan","请求支付结果为="+payData);
				if (!StringUtil.isEmpty(payData)) {
					JSONObject jsonObj = new JSONObject(payData);
					// A reply without errno gives neither a toast nor a payment. A nonzero errno
					// shows failure (2). A parse error is printed and also ends here.
					if (jsonObj.has("errno")) {
						int errno = jsonObj.getInt("errno");
						if (errno == 0) {
							payResult = payData;
						} else {
							showToast("充值失败，请稍后再试(2)");
						}
					}
				}
			} catch (JSONException e) {e.printStackTrace();}
			if (payResult != null) {
				if (StringUtil.isEmpty(payType)) {
					ToastHelper.showToast(this, "请选择支付方式", Toast.LENGTH_LONG);
				} else if ("alipay".equals(payType)) {  //支付宝支付
					if (!StringUtil.isEmpty(payResult)) {
						try {
							JSONObject jsonObj = new JSONObject(payResult);
							if ( jsonObj.has("data")) {
								jsonObj = jsonObj.getJSONObject("data");
								if ( jsonObj.has("paymode")) {
									String paymode = jsonObj.getString("paymode"); //参数
									// paymode inside data must match the clicked channel, so a
									// reply for another channel is ignored without a message.
									if (payType.equals(paymode)) {  //应该等于alipay
										if (jsonObj.has("alipay_sign")) {
											String alipay = jsonObj.getString("alipay_sign");
											// The signed order string is turned into bytes by
											// PayDecoder. A null result shows failure (3).
											byte[] payArgs = PayDecoder.decode(alipay);
											if (StringUtil.isEmpty(alipay) || payArgs == null) {
												showToast("充值失败，请稍后再试(3)");
											} else {
												final String s = new String(payArgs);
												Runnable payRunnable = new Runnable() {

													@Override
													public void run() {
														// PayTask.pay runs on this worker thread. Its result
														// is posted to the UI thread because onPaySuccess
														// and showToast start activities and build views.
														PayTask alipay = new PayTask(ChooseRechargeWayActivity.this);
														String result = alipay.pay(s);
														final PayResult payResult = new PayResult(result);
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																// Only resultStatus "9000" counts as success here.
																// Any other status shows failure (6).
																if ( TextUtils.equals(payResult.resultStatus, "9000")) {
																	onPaySuccess();
																} else {
																	showToast("充值失败，请稍后再试(6)");
																}
															}
														});
													}
												};
												new Thread(payRunnable).start();
											}
										}
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if ("unionpay".equals(payType)) {  //银联支付
					if (!StringUtil.isEmpty(payResult)) {
						try {
							JSONObject jsonObj = new JSONObject(payResult);
							if ( jsonObj.has("data")) {
								jsonObj = jsonObj.getJSONObject("data");
								if ( jsonObj.has("paymode")) {
									String paymode = jsonObj.getString("paymode"); //参数
									if (payType.equals(paymode)) {  //应该等于unionpay
										if (jsonObj.has("unionpay_tn")) {
											String unionpay_tn = jsonObj.getString("unionpay_tn");
											byte[] payArgs = PayDecoder.decode(unionpay_tn);
											if (StringUtil.isEmpty(unionpay_tn) || payArgs == null) {
												showToast("充值失败，请稍后再试(4)");
											} else {
												String unionPaytn = new String(payArgs);
												// The decoded transaction number goes to the
												// UnionPay SDK call together with PayActivity.
												com.unionpay.a_2.a(this, PayActivity.class, unionPaytn, "00");
											}
										}
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if ("wxpay".equals(payType)) {  //微信支付
					if (!StringUtil.isEmpty(payResult)) {
						try {
							JSONObject jsonObj = new JSONObject(payResult);
							if ( jsonObj.has("data")) {
								jsonObj = jsonObj.getJSONObject("data");
								if ( jsonObj.has("paymode")) {
									String paymode = jsonObj.getString("paymode"); //参数
									if (payType.equals(paymode)) {  //应该等于wxpay
										if (jsonObj.has("wxpay_args")) {
											JSONObject args = jsonObj.getJSONObject("wxpay_args");
											if (args == null){
												showToast("充值失败，请稍后再试(5)");
											} else if (args.has("appid")) {
												// Each getString throws JSONException if its key is
												// missing. That lands in the catch below, and no
												// request is sent.
												String appid = args.getString("appid");
												String partnerid = args.getString("partnerid");
												String prepayid = args.getString("prepayid");
												String packages = args.getString("package");
												String noncestr = args.getString("noncestr");
												String timestamp = args.getString("timestamp");
												String sign = args.getString("sign");
												// The API is registered with the app's own WeChat
												// id, while the request carries the appid taken from
												// the reply.
												IWXAPI api = WXAPIFactory.createWXAPI(this, null);	//SDK初始化
												api.registerApp(AppConstants.wxAppId);		//微信开放平台的appid来注册微信支付
												PayReq req = new PayReq();
												req.appId = appid;
												req.partnerId = partnerid;
												req.prepayId = prepayid;
												req.packageValue = packages;
												req.nonceStr = noncestr;
												req.timeStamp = timestamp;
												req.sign = sign;
												api.sendReq(req);
											}
										}
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a result Intent whose pay_result extra is compared case-insensitively with
        // "success". A null data Intent is ignored.
        if (data != null) {
            // Expects both extras and pay_result to be present; if either is missing, this line
            // throws.
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
            	onPaySuccess();
            } else {
            	showToast("充值失败，请稍后再试(7)");
            }
        }
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		int errorc = 1;
		if (intent != null) {
			// errCode defaults to 1 when absent, which falls to default and does nothing. 0 means
			// success, and -1 and -2 both show failure (8).
			errorc = intent.getIntExtra("errCode", 1);
			switch (errorc) {
			case 0:   // 0 成功  展示成功页面
				onPaySuccess();
				break;
			case -1:
				showToast("充值失败，请稍后再试(8)");
				break;
			case -2:
				showToast("充值失败，请稍后再试(8)");
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Calls finish before startActivity, so this screen closes as the success screen opens. The
	 * gold coin screen gets the ordered amount, and the VIP screen gets vipInfo.
	 */
	final void onPaySuccess() {
		AppLogs.logWarning("wangwu", "支付成功");
		if (vipInfo==null) {  //判断购买vip还是购买金币
			AppLogs.logWarning("wangwu", "支付成功分支1-购买金币");
			finish();
			Intent intent = new Intent(this, ChargeSuccessActivity.class);
			intent.putExtra("goldcoin", orderGoldcoin);
			startActivity(intent);
		} else {
			AppLogs.logWarning("wangwu", "支付成功分支2-购买vip");
			finish();
			Intent intent = new Intent(this, BuyVipSucActivity.class);
			intent.putExtra("vipInfo", vipInfo);
			startActivity(intent);
		}
	}
}

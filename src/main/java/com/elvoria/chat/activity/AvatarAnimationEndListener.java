/*
 * When the avatar animation ends, hides the avatar view and, only if the input panel is open,
 * turns the record button into a shortcut that shows the avatar's bitmap and opens a three-item
 * menu on click. Menu ids 1, 2 and 3 open the gift shop for the target user, pick a gallery image
 * or take a photo. A shared-preference flag makes the quick-send hint appear with an animation
 * once, on the first such run.
 */
package com.elvoria.chat.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.util.ViewAnimator;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;

final class AvatarAnimationEndListener extends ViewAnimator.EmptyAnimationListener
{
	final NewChatActivity activity;
	
	AvatarAnimationEndListener(NewChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.avatarView.setVisibility(View.GONE);

		if (activity.inputPanelOpen) {
			// The cast expects the avatar to hold a BitmapDrawable; a null drawable leaves the
			// record button's image as it was.
			BitmapDrawable avatarDrawable = (BitmapDrawable) activity.avatarView.getDrawable();
			if (avatarDrawable != null)
				activity.recordButton.setImageBitmap(avatarDrawable.getBitmap());

			// Each time this animation ends with the panel open, a new click listener replaces the
			// previous one.
			activity.recordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View paramAnonymousView) {
					ArrayList<MenuItem> longMenuList = new ArrayList<MenuItem>();
					MenuItem info0 = new MenuItem(1,"送礼物");
					MenuItem info = new MenuItem(2, "本地图片");
					MenuItem info2 = new MenuItem(3, "手机照片");
					
					longMenuList.add(info0);
					longMenuList.add(info);
					longMenuList.add(info2);
					MenuDialog gmlist = new MenuDialog(activity);
					gmlist.setTitle("请选择");
					gmlist.setCanceledOnTouchOutside(true);
					gmlist.setItems(longMenuList);
					gmlist.setCanceledOnTouchOutside(true);
					gmlist.setActionListener(new MenuDialog.ActionDialogListener() {                                                         
						@Override  
						public final void onMenuItemClick(int id, MenuDialog menudialog) {
							switch(id){ 
							case 1://赠送礼物 
								Intent intent = new Intent(activity, GiftShopActivity.class);
								intent.putExtra("userId", activity.targetUserId);
								intent.putExtra("index", 1);
								activity.startActivity(intent);
								break;
							case 2://发送相册图片
								activity.selectImage();
								break;
							case 3://发送相机拍照
								activity.takePhoto();
								break;
							default:
						} 
					} 
				});
				gmlist.show();
				
				// Opening the menu also removes the hint and its animation.
				activity.callPanelHint.clearAnimation();
				activity.callPanelHint.setVisibility(View.GONE);
				}
			});

			// The default of true makes the hint show when the flag was never stored; it is
			// written as false before showing, so later runs skip it.
			if (SharePreferenceHelp.getInstance(activity).getBooleanValue("firstCreateCallSuc", true)) {
				SharePreferenceHelp.getInstance(activity).setBooleanValue("firstCreateCallSuc", false);
				activity.callPanelHint.clearAnimation();
				activity.callPanelHint.setVisibility(View.VISIBLE);
				activity.callPanelHint.setText("快速发图");
				Animation localAnimation = AnimationUtils.loadAnimation(activity, R.anim.wavetip_int_no_tdismiss);
				// fillAfter keeps the hint at the animation's final state after it ends instead of
				// snapping back.
				localAnimation.setFillAfter(true);
				activity.callPanelHint.startAnimation(localAnimation);
			}
		}
	}
}

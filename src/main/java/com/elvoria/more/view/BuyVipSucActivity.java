/*
 * Shows a purchase-success message naming the VIP from the vipInfo extra. The message is set both
 * on creation and when an existing instance receives a new intent. On destroy, it asks
 * MyInfoActivity, if an instance is set, to reload user data.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvoria.more.entity.VipInfo;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

public class BuyVipSucActivity extends BaseActivity {
	
    private TextView successText;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_buy_vip_suc);


      Button backButton = (Button) findViewById(R.id.leftButton);

      successText = (TextView) findViewById(R.id.tv_charge_success);
      
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
            finish();
         }
      });


	   VipInfo vipInfo = (VipInfo) getIntent().getSerializableExtra("vipInfo");
		
		// Without the extra, the layout's own text stays.
		if (vipInfo != null) {
			successText.setText("恭喜，"+vipInfo.getName()+"开通成功");
		}
   }
   
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // setIntent makes getIntent return the new intent, so the text reflects the latest purchase.
      setIntent(intent);
      
      VipInfo vipInfo = (VipInfo) getIntent().getSerializableExtra("vipInfo");
		if (vipInfo != null) {
			successText.setText("恭喜，"+vipInfo.getName()+"开通成功");
		}
   }
   
   @Override
   protected void onDestroy() {
      // When the static instance is null, no reload happens.
      if(MyInfoActivity.instance != null){
         MyInfoActivity.instance.loadUserData();
      }
      super.onDestroy();
   }
}

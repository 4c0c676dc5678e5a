/*
 * Shows a single-choice list for one profile field and returns the choice to the caller through
 * setResult. The intent's "type" extra picks the field: 0 lists heights from 140 to 220 cm, 1
 * lists weights from 40 to 120 kg, and 2 to 4 list the education, income and emotion options from
 * UserBaseInfoActivity. The earlier value passed in the intent marks its row as selected. Tapping
 * a row marks only that row and finishes with a result code from 7 to 11.
 */
package com.elvoria.more.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.elvoria.control.util.StringUtil;
import com.elvoria.more.adapter.DialogListAdapter;
import com.elvoria.more.entity.DialogListEntity;
import com.elvoria.view.activity.UserBaseInfoActivity;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表对话框页面
 * 
 */
public class RadioDialogActivity extends Activity {

    private ListView listView;
    
    private List<DialogListEntity> entities;
    private DialogListAdapter adapter;
    private int type;  //身高为0，体重为1，2到4为选项列表
    
    private int defaultHeight = 170;
    private int defaultWeight = 55;
    
    /**
     * Earlier choices read from the intent. Height and weight are values in cm or kg;
     * selectedIndex is a row position. A missing extra becomes -1, which matches no row, and only
     * the field matching type is read, so the others stay 0.
     */
    private int selectedHeight = 0;
    private int selectedWeight = 0;
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radiodialog_list);
        Intent intent=getIntent();
        type=intent.getIntExtra("type", 0);
        switch (type) {
		case 0:
			selectedHeight = intent.getIntExtra("height", -1);
			break;
		case 1:
			selectedWeight = intent.getIntExtra("weight", -1);
			break;
		case  2 :
			selectedIndex=intent.getIntExtra("old_value", -1);
			break;
		case  3 :
			selectedIndex=intent.getIntExtra("old_value", -1);
			break;
		case  4 :
			selectedIndex=intent.getIntExtra("old_value", -1);
			break;
		default:
			break;
		}
        
        listView = (ListView) findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        entities = new ArrayList<DialogListEntity>();
        adapter = new DialogListAdapter(this, entities);
        // 填充数据
        populateList();
        initEvent();
    }

    private void populateList() {
    	DialogListEntity entity = null;
    	//身高
    	if (type==0) {
    	 // Row i - 140 holds height i, so a selected height of 170 is row 30 and gets state 1;
    	 // every other row gets 0.
    	 for (int i=140; i<=220; i++) {
             entity = new DialogListEntity(i+"cm", i==selectedHeight?1:0);
             entities.add(entity);
         }
		}else if (type==1) {//体重
			// Row i - 40 holds weight i, so 55 kg is row 15.
			for (int i=40; i<=120; i++) {
	            entity = new DialogListEntity(i+"kg", i==selectedWeight?1:0);
	            entities.add(entity);
	        }
		}else if (type==2) {//文化水平
			 // For option lists, the row position equals the option index, and it is that position
			 // the click handler returns.
			 for (int i=0; i<UserBaseInfoActivity.educationOptions.length; i++) {
		            entity = new DialogListEntity(UserBaseInfoActivity.educationOptions[i], i==selectedIndex?1:0);
		            entities.add(entity);
		        }
		}else if (type==3) {//收入
			 for (int i=0; i<UserBaseInfoActivity.incomeOptions.length; i++) {
		            entity = new DialogListEntity(UserBaseInfoActivity.incomeOptions[i], i==selectedIndex?1:0);
		            entities.add(entity);
		        }
		}else if (type==4) {//感情
			 for (int i=0; i<UserBaseInfoActivity.emotionOptions.length; i++) {
		            entity = new DialogListEntity(UserBaseInfoActivity.emotionOptions[i], i==selectedIndex?1:0);
		            entities.add(entity);
		        }
		}
        listView.setAdapter(adapter);
    }

    private void initEvent() {
        if (type==0) {
        	int index = 0;
            if (selectedHeight>0) {
                // Scrolls so the chosen height sits five rows below the first visible row. For
                // example, 170 gives index 25 (165 cm), with 170 at row 30. With no earlier
                // height, row 24 (164 cm) is shown first. Negative results, such as -3 for 142,
                // are clamped to 0.
                index = selectedHeight - 140 - 5;
            }else{
                index = 24;
            }
            if (index<0) {
                index = 0;
            }
            listView.setSelection(index);
        }else if (type==1) {
        	int index = 0;
            if (selectedWeight>0) {
                // Uses the same five-row offset: 55 kg gives index 10 (50 kg). With no earlier
                // weight, row 9 (49 kg) is shown first.
                index = selectedWeight - 40 - 5;
            }else{
                index = 9;
            }
            if (index<0) {
                index = 0;
            }
            listView.setSelection(index);
        }
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogListEntity entity = (DialogListEntity) adapter.getItem(position);
                if (entity != null) {
                    // 处理点击监听
                    entity.setState(1);
                    if (entities != null) {
                        int size = entities.size();
                        for (int i = 0; i < size; i++) {
                            DialogListEntity tmpEntity = entities.get(i);
                            if (tmpEntity != null) {
                                if (i==position) {
                                    tmpEntity.setState(1);
                                }else{
                                    tmpEntity.setState(0);
                                }
                            }
                        }
                        if (adapter!=null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                  //身高选择
                    if (type==0) {
                        if (defaultHeight!=0) {
                        	Intent intent=new Intent(RadioDialogActivity.this,UserBaseInfoActivity.class);
                        	// Height returns the row text passed through StringUtil.stripUnit with
                        	// "cm" under result code 7. Weight does the same with "kg" under code
                        	// 8, so the caller tells the two apart by the code.
                        	intent.putExtra("height", StringUtil.stripUnit(entity.getShowStr(), "cm",""));
                        	setResult(7, intent);
                            finish();
                        }
                    	
					}else if (type==1) {//体重
						if (defaultWeight!=0) {
							Intent intent=new Intent(RadioDialogActivity.this,UserBaseInfoActivity.class);
							intent.putExtra("weight", StringUtil.stripUnit(entity.getShowStr(),"kg",""));
							setResult(8, intent);
							finish();
						}
					}else if (type==2) {//文化水平
						Intent intent=new Intent(RadioDialogActivity.this,UserBaseInfoActivity.class);
						// Option lists return the row position as "new_value", with codes 9, 10
						// and 11 for types 2, 3 and 4.
						intent.putExtra("new_value", position);
						setResult(9, intent);
						finish();
					}else if (type==3) {
						Intent intent=new Intent(RadioDialogActivity.this,UserBaseInfoActivity.class);
						intent.putExtra("new_value", position);
						setResult(10, intent);
						finish();
					}else if (type==4) {
						Intent intent=new Intent(RadioDialogActivity.this,UserBaseInfoActivity.class);
						intent.putExtra("new_value", position);
						setResult(11, intent);
						finish();
					}
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is emptied and both references are dropped when the activity is destroyed.
        if (entities != null) {
            entities.clear();
            entities = null;
        }
        adapter = null; 
    }
}

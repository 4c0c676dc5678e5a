/*
 * Lets the user turn do-not-disturb on or off, choose its start and end times and choose who it
 * applies to, and saves the choice when the screen is left. onCreate loads the stored UserSet for
 * the current user into the fields notDisturbEnabled, disturbTarget, startTime and endTime. The
 * click listener and the time and menu dialogs change only those fields and the labels. Leaving by
 * the title button or the back key copies the fields into userSet, posts it through an EventBus to
 * eventCallback for the server save, and writes the same values to the local store and to
 * SipMessageReceiver. A server reply with non-blank content reaches the main-thread handler, which
 * writes the values locally again and broadcasts the new on/off state.
 */
package com.elvoria.view.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.entry.UserSettingApi;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen state lives in plain fields that every listener reads and writes. Nothing is persisted
 * until one of the exit paths runs saveNotDisturb and UserSetDao.updateNotDisturb.
 */
public class SetNotDisturbActivity extends BaseActivity
{
    /**
     * Holds whichever time picker was opened last; the start-time and end-time rows each build a
     * new dialog and replace this reference.
     */
    private TimePickerDialog        mTimePickerDialog;
    private RelativeLayout          useDontDisturb, soundStartTimeLayout, soundEndTimeLayout, objectLayout;
    private TextView                mTextViewTitle, startTimeText, endTimeText;
    /**
     * Shared scratch calendar; both time rows reset it to now before setting the hour and minute
     * parsed from their label.
     */
    private Calendar                calendar;
    private CheckBox                checkBox;
    /**
     * Defaults shown when the stored setting is blank. They must stay in "HH:MM" form, because the
     * time rows split the label on ":" and parse both halves with Integer.parseInt.
     */
    private String                  startTime = "22:00", endTime = "08:00";
    private TextView                disturbOffText;
    /**
     * 1 means do-not-disturb is on and 0 means off. It is set from the stored setting and flipped
     * by the toggle row.
     */
    private int                     notDisturbEnabled;
    TextView                        objectText;
    UserSet                         userSet;
    /**
     * 1 means everyone and 0 means strangers only. onCreate compares it with NOT_DISTURB_TO_ALL
     * (1), and the menu writes 1 or 0 here even though the menu item ids are 1 and 2.
     */
    int disturbTarget=0;
    MenuDialog                      optionDialog;
    /**
     * Created with no Looper argument while the activity is constructed, so it runs on the main
     * thread; it receives the what=3 message that notifyResult sends after a server save.
     */
    Handler                         handler   = new Handler()
                                              {
                                                  @Override
                                                  public final void handleMessage(Message msg)
                                                  {
                                                      switch (msg.what)
                                                      {
                                                          // A non-blank "content" string from the server reply
                                                          // counts as success; a blank or missing one leaves
                                                          // the local store and receivers untouched.
                                                          case 3:
                                                              String msgStr = (String) msg.obj;
                                                              // 如果成功
                                                              if (!StringUtil.isBlank(msgStr))
                                                              {
                                                                  // Repeats the local write that the exit paths
                                                                  // already did, using the field values as they are
                                                                  // when the reply arrives.
                                                                  UserSetDao.updateNotDisturb(notDisturbEnabled,disturbTarget, startTime, endTime);
                                                                  
                                                                  // The broadcast carries type 5 and the on/off flag
                                                                  // (1 or 0) under "isopen" so listeners elsewhere can
                                                                  // react to the new state.
                                                                  Intent intent=new Intent("com.telrivio.setting.disturb.action");
                                                                  intent.putExtra("type", 5);
                                                                  intent.putExtra("isopen", notDisturbEnabled);
                                                                  ApplicationBase.instance.sendBroadcast(intent);
                                                              }
                                                              break;
                                                          default:
                                                              break;
                                                      }
                                                  }
                                              };

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_not_disturb);
        SetActivityBackBound(null);
        // This value is replaced further down by the record loaded from UserSetDao, so the stored
        // record is what the screen shows.
        userSet = (UserSet) getIntent().getSerializableExtra("userSet");
        mTextViewTitle = (TextView) findViewById(R.id.titleTextView);
        mTextViewTitle.setText("免打扰设置");


        soundEndTimeLayout = (RelativeLayout) findViewById(R.id.use_not_disturb_of_layout_time);
        soundStartTimeLayout = (RelativeLayout) findViewById(R.id.use_not_disturb_sound_layout_time);
        useDontDisturb = (RelativeLayout) findViewById(R.id.receive_not_disturb_sound_layout);
        soundSettingLayout = (RelativeLayout) findViewById(R.id.not_disturb_sound_rel_text);
        checkBox = (CheckBox) findViewById(R.id.receive_not_disturb_sound_checkbox);
        startTimeText = (TextView) findViewById(R.id.not_disturb_time_start_text);
        endTimeText = (TextView) findViewById(R.id.not_disturb_time_end_text);
        objectText = (TextView) findViewById(R.id.tv_object);
        disturbOffText = (TextView) findViewById(R.id.not_disturb_sound_text);

        // 初始时间
        calendar = Calendar.getInstance();

        // Reads the current user's stored settings by user id; ApplicationBase.userInfo must
        // already be set when this screen opens.
        userSet = UserSetDao.getUserSet(ApplicationBase.userInfo.getUserid());
        // 判断用户是否有了
        if (userSet == null)
        {
            userSet = new UserSet();
        }
        objectLayout = (RelativeLayout) findViewById(R.id.rl_object_layout);

        // Final copy so the initial UI pass reads one fixed reference.
        final UserSet setting = userSet;

        // The on/off flag is copied even when it is 0, so an untouched screen saves back the same
        // state on exit.
        notDisturbEnabled = setting.Not_Disturb_Start_Boolean;
        if (1 == setting.Not_Disturb_Start_Boolean)
        {
            checkBox.setChecked(true);
            disturbOffText.setVisibility(View.GONE);
            soundSettingLayout.setVisibility(View.VISIBLE);
            // Blank stored times fall back to the 22:00/08:00 defaults, and the labels are filled
            // only in this branch. When the feature starts off, the labels keep whatever the
            // layout supplies, and opening a time row parses that text.
            if (!StringUtil.isBlank(setting.m_not_disturb_start))
            {
                startTime = setting.m_not_disturb_start;
            }
            if (!StringUtil.isBlank(setting.m_not_disturb_end))
            {
                endTime = setting.m_not_disturb_end;
            }
            startTimeText.setText(startTime);
            endTimeText.setText(endTime);
            
            // Any stored value other than 1 is shown as strangers, so a stored 0 displays "陌生人".
            disturbTarget=setting.m_not_disturb_all;
            if(NOT_DISTURB_TO_ALL==disturbTarget){
                objectText.setText("所有人");
            }else{
                objectText.setText("陌生人");
            }

        } else
        {
            // With the feature off, the stored target is not copied, so disturbTarget stays 0
            // unless the user picks from the menu.
            checkBox.setChecked(false);
            disturbOffText.setVisibility(View.VISIBLE);
            soundSettingLayout.setVisibility(View.GONE);
        }
        // One shared listener serves all four rows and tells them apart by view id.
        useDontDisturb.setOnClickListener(clickListener);
        soundStartTimeLayout.setOnClickListener(clickListener);
        soundEndTimeLayout.setOnClickListener(clickListener);
        objectLayout.setOnClickListener(clickListener);
    }

    /**
     * Copies the four values into the shared userSet and hands it to a new EventBus whose listener
     * is eventCallback. The network call itself happens in eventCallback.onEvent, not here.
     */
    private void saveNotDisturb(int isNeedValidate, int allnot_disturb, String sound_of_start,
                                String sound_of_end)
    {

        userSet.Not_Disturb_Start_Boolean = isNeedValidate;
        userSet.m_not_disturb_all = allnot_disturb;
        userSet.m_not_disturb_start = sound_of_start;
        userSet.m_not_disturb_end = sound_of_end;
        // post queues the UserSet as the event data before execute runs it, so the listener gets
        // the same object through eventObject.getData().
        EventBus delegateAgent = new EventBus();
        delegateAgent.setListener(eventCallback);
        delegateAgent.post(new EventObject(null, userSet));
        delegateAgent.execute();

    }

    // 创建用户信息同步回调
    EventListener      eventCallback = new EventListener()
                                     {
                                         // Kept on the listener instance, not reset per event, so
                                         // later saves from this screen reuse whatever count
                                         // earlier failures left.
                                         int retryCount = 0;

                                         // Expects the result data to be the raw JSON string of
                                         // the server body, and passes only its "content" value to
                                         // the handler as what=3.
                                         private void notifyResult(EventObject result)
                                         {
                                             String msg = JsonUtil.getString(
                                                        JsonUtil.parse((String) result.getData()),
                                                        "content");
                                             Message message = Message.obtain();
                                             message.what = 3;
                                             message.obj = msg;
                                             handler.sendMessage(message);
                                         }

                                         @Override
                                         public final void onEvent(EventObject eventObject)
                                         {
                                             // The save runs only when the incoming event's
                                             // success flag is false.
                                             if (!eventObject.success)
                                             {
                                                 try
                                                 {
                                                    // Trace with retryCount at 0: first attempt fails,
                                                    // the count goes to 1 and a second attempt runs; if
                                                    // that also fails, the count goes to 2 and a third
                                                    // attempt runs. The third result is passed to
                                                    // notifyResult whether it succeeded or not, so at
                                                    // most three requests are made.
                                                    EventObject result = UserSettingApi.saveUserSet(
                                                            (UserSet) eventObject.getData());
                                                    // The status is the Boolean success flag set by
                                                    // saveUserSet; the data is the server's body.
                                                    boolean res = (Boolean) result.getStatus();
                                                    if (res)
                                                    {
                                                        notifyResult(result);
                                                    } else
                                                    {
                                                        // Once retryCount has reached 2 from earlier
                                                        // failures, a failed first attempt gets no retry and
                                                        // no handler message.
                                                        if (retryCount < 2)
                                                        {
                                                            retryCount++;

                                                            // 重试
                                                            result = UserSettingApi.saveUserSet((UserSet) eventObject
                                                                    .getData());
                                                            res = (Boolean) result.getStatus();
                                                            if (res)
                                                            {
                                                                notifyResult(result);
                                                            } else
                                                            {
                                                                // On the last retry the status is not checked; the
                                                                // handler's non-blank-content test is what decides
                                                                // whether that reply counts.
                                                                if (retryCount < 2)
                                                                {
                                                                    retryCount++;

                                                                    // 再重试
                                                                    result = UserSettingApi
                                                                            .saveUserSet((UserSet) eventObject
                                                                                    .getData());
                                                                    notifyResult(result);

                                                                }
                                                            }
                                                        }
                                                    }

                                                 } catch (Exception err)
                                                 {
                                                     // Any exception, including a null or non-Boolean
                                                     // status or unparsable data, is logged and drops the
                                                     // result; no message reaches the handler.
                                                     AppLogs.logError(err);
                                                 }
                                             }
                                         }
                                     };

    /**
     * Container for the time rows; it is assigned in onCreate and hidden or shown by the on/off
     * toggle.
     */
    private RelativeLayout          soundSettingLayout;

    /**
     * Handles the title back button, the on/off row, both time rows and the target row; ids not
     * listed fall through and do nothing.
     */
    View.OnClickListener            clickListener = new View.OnClickListener()
                                                  {
                                                      @Override
                                                      public final void onClick(View v)
                                                      {
                                                          switch (v.getId())
                                                          {
                                                              // Saving needs the network: without it the screen
                                                              // shows a toast and closes without writing anything,
                                                              // so the user's changes are lost.
                                                              case R.id.ll_leftButton:
                                                                  if (!NetworkUtil
                                                                          .isNetworkAvailable(true))
                                                                  {
                                                                      ToastHelper
                                                                              .showToast(
                                                                                      SetNotDisturbActivity.this,
                                                                                      "网络异常，请检查网络",
                                                                                      Toast.LENGTH_SHORT);
                                                                      // finish runs before break, so no save is attempted
                                                                      // on this path.
                                                                      finish();
                                                                      break;
                                                                  }

                                                                  // 提交到服务器
                                                                  saveNotDisturb(notDisturbEnabled,disturbTarget,startTime,endTime);
                                                                  // 保存到本地
                                                                  UserSetDao.updateNotDisturb(notDisturbEnabled,disturbTarget, startTime, endTime);

                                                                  // Updates the in-memory copy as well so that
                                                                  // SipMessageReceiver, which receives this object
                                                                  // next, sees the new values at once.
                                                                  userSet.Not_Disturb_Start_Boolean = notDisturbEnabled;
                                                                  userSet.m_not_disturb_all=disturbTarget;
                                                                  userSet.m_not_disturb_start = startTime;
                                                                  userSet.m_not_disturb_end = endTime;
                                                                  // Hands the updated settings to the receiver so
                                                                  // incoming messages use them without rereading the
                                                                  // store.
                                                                  SipMessageReceiver.getInstance()
                                                                          .setUserSet(userSet);

                                                                  AppLogs.logWarning("devtest", notDisturbEnabled+disturbTarget+startTime+endTime);
                                                                  finish();
                                                                  break;
                                                              case R.id.receive_not_disturb_sound_layout:
                                                                  // Reads the checkbox, not notDisturbEnabled, to
                                                                  // decide which way to flip. The target row is hidden
                                                                  // and shown together with the time rows here, though
                                                                  // onCreate leaves its visibility to the layout.
                                                                  if (checkBox.isChecked())
                                                                  {
                                                                      notDisturbEnabled = 0;
                                                                      checkBox.setChecked(false);
                                                                      disturbOffText
                                                                              .setVisibility(View.VISIBLE);
                                                                      soundSettingLayout
                                                                              .setVisibility(View.GONE);
                                                                      objectLayout.setVisibility(View.GONE);

                                                                  } else
                                                                  {
                                                                      notDisturbEnabled = 1;
                                                                      checkBox.setChecked(true);
                                                                      disturbOffText
                                                                              .setVisibility(View.GONE);
                                                                      soundSettingLayout
                                                                              .setVisibility(View.VISIBLE);
                                                                      objectLayout.setVisibility(View.VISIBLE);

                                                                  }

                                                                  break;
                                                              case R.id.use_not_disturb_sound_layout_time:

                                                                  // The picker starts from the label text, so a label
                                                                  // holding "23:45" opens the dialog at 23:45. A label
                                                                  // without ":" or with non-numeric parts throws when
                                                                  // parsed.
                                                                  String timeText1 = (String) startTimeText
                                                                          .getText();
                                                                  String[] startTimeArray = timeText1
                                                                          .split(":");
                                                                  // Setting today's date and then the parsed hour and
                                                                  // minute keeps the calendar valid; reading them back
                                                                  // yields the same hour and minute, since both come
                                                                  // from the same label.
                                                                  calendar.setTimeInMillis(System
                                                                          .currentTimeMillis());
                                                                  calendar.set(Calendar.HOUR_OF_DAY,
                                                                          Integer.parseInt(startTimeArray[0]));
                                                                  calendar.set(Calendar.MINUTE,Integer.parseInt(startTimeArray[1]));
                                                                  calendar.set(Calendar.SECOND, 0);
                                                                          calendar.set(Calendar.MILLISECOND,
                                                                                  0);

                                                                  int hour1 = calendar
                                                                          .get(Calendar.HOUR_OF_DAY);
                                                                  int minute1 = calendar
                                                                          .get(Calendar.MINUTE);

                                                                  mTimePickerDialog = new TimePickerDialog(
                                                                          SetNotDisturbActivity.this,
                                                                          new TimePickerDialog.OnTimeSetListener()
                                                                          {

                                                                              @Override
                                                                              public final void onTimeSet(
                                                                                                    TimePicker view,
                                                                                                    int hourOfDay,
                                                                                                    int minute)
                                                                              {

                                                                                  // Pads hour and minute to two digits each. For
                                                                                  // example, 7:05 gives "07:05", 22:00 gives "22:00"
                                                                                  // and 9:30 gives "09:30", so later parsing and the
                                                                                  // stored form stay "HH:MM".
                                                                                  if (minute >= 10)
                                                                                  {
                                                                                      if(hourOfDay>=10){
                                                                                          startTime = hourOfDay
                                                                                              + ":"
                                                                                              + (minute);
                                                                                      }else{
                                                                                          startTime = "0"+hourOfDay
                                                                                              + ":"
                                                                                              + (minute);
                                                                                      }

                                                                                      startTimeText
                                                                                              .setText(startTime);
                                                                                  } else
                                                                                  {
                                                                                      if(hourOfDay>=10){
                                                                                          startTime = hourOfDay
                                                                                              + ":0"
                                                                                              + (minute);
                                                                                      }else{
                                                                                          startTime = "0"+hourOfDay
                                                                                              + ":0"
                                                                                              + (minute);
                                                                                      }
                                                                                      startTimeText
                                                                                              .setText(startTime);
                                                                                  }
                                                                              }
                                                                          }, hour1, minute1, true);
                                                                  // Touching outside does not dismiss the dialog; only
                                                                  // the dialog's own buttons close it, and only a set
                                                                  // time updates startTime.
                                                                  mTimePickerDialog.setCanceledOnTouchOutside(false);
                                                                  mTimePickerDialog.show();

                                                                  break;
                                                              case R.id.use_not_disturb_of_layout_time:

                                                                  // Same flow as the start row, but for the end label
                                                                  // and endTime; the end may be earlier than the
                                                                  // start, since nothing compares the two.
                                                                  String timeText2 = (String) endTimeText
                                                                          .getText();
                                                                  String[] endTimeArray = timeText2
                                                                          .split(":");

                                                                  calendar.setTimeInMillis(System
                                                                          .currentTimeMillis());
                                                                  calendar.set(Calendar.HOUR_OF_DAY,
                                                                          Integer.parseInt(endTimeArray[0]));
                                                                  calendar.set(Calendar.MINUTE,
                                                                          Integer.parseInt(endTimeArray[1]));
                                                                  calendar.set(Calendar.SECOND, 0);
                                                                  calendar.set(Calendar.MILLISECOND,
                                                                          0);
                                                                  int hour2 = calendar
                                                                          .get(Calendar.HOUR_OF_DAY);
                                                                  int minute2 = calendar
                                                                          .get(Calendar.MINUTE);
                                                                  mTimePickerDialog = new android.app.TimePickerDialog(
                                                                          SetNotDisturbActivity.this,
                                                                          new android.app.TimePickerDialog.OnTimeSetListener()
                                                                          {

                                                                              @Override
                                                                              public final void onTimeSet(
                                                                                                    android.widget.TimePicker view,
                                                                                                    int hourOfDay,
                                                                                                    int minute)
                                                                              {

                                                                                  // Same two-digit padding as the start time; for
                                                                                  // example, 6:00 becomes "06:00".
                                                                                  if (minute >= 10)
                                                                                  {
                                                                                      if(hourOfDay>=10){
                                                                                          endTime = hourOfDay
                                                                                              + ":" + (minute);
                                                                                      }else{
                                                                                          endTime = "0"+hourOfDay
                                                                                              + ":" + (minute);
                                                                                      }

                                                                                      endTimeText
                                                                                              .setText(endTime);
                                                                                  } else
                                                                                  {
                                                                                      if(hourOfDay>=10){
                                                                                          endTime = hourOfDay
                                                                                              + ":0"
                                                                                              + (minute);
                                                                                      }else{
                                                                                          endTime = "0"+hourOfDay
                                                                                              + ":0"
                                                                                              + (minute);
                                                                                      }
                                                                                      endTimeText
                                                                                              .setText(endTime);
                                                                                  }
                                                                              }
                                                                          }, hour2, minute2, true);
                                                                  mTimePickerDialog.setCanceledOnTouchOutside(false);
                                                                  mTimePickerDialog.show();
                                                                  break;
                                                              case R.id.rl_object_layout:

                                                                  // Builds a new two-item menu each time the row is
                                                                  // tapped; the item ids are the constants 1 and 2,
                                                                  // not the stored values.
                                                                  optionDialog = new MenuDialog(
                                                                          SetNotDisturbActivity.this);
                                                                  List<MenuItem> menuItems = new ArrayList<MenuItem>();

                                                                  final MenuItem everybody = new MenuItem(
                                                                          NOT_DISTURB_TO_ALL,
                                                                          "所有人");
                                                                  final MenuItem stranger = new MenuItem(
                                                                          NOT_DISTURB_TO_ALL_NOT,
                                                                          "陌生人");

                                                                  menuItems.add(everybody);
                                                                  menuItems.add(stranger);

                                                                  optionDialog
                                                                          .setItems(menuItems);
                                                                  optionDialog
                                                                          .setTitle("选择免打扰对象");
                                                                  optionDialog
                                                                          .setActionListener(new MenuDialog.ActionDialogListener()
                                                                          {

                                                                              @Override
                                                                              public final void onMenuItemClick(
                                                                                                   int menuId,
                                                                                                   MenuDialog thisDiaLogs)
                                                                              {

                                                                                  // Maps the menu id onto the stored value: id 1
                                                                                  // (everyone) stores 1 and id 2 (strangers) stores 0.
                                                                                  // An unknown id leaves everything unchanged.
                                                                                  switch (menuId)
                                                                                  {
                                                                                      case NOT_DISTURB_TO_ALL:
                                                                                          // Also writes into userSet directly, but the exit
                                                                                          // paths overwrite userSet from disturbTarget anyway.
                                                                                          disturbTarget = 1;
                                                                                          userSet.m_not_disturb_all = disturbTarget;
                                                                                          objectText
                                                                                                  .setText("所有人");
                                                                                          break;
                                                                                      case NOT_DISTURB_TO_ALL_NOT:
                                                                                          // 0 is what onCreate shows as strangers, so
                                                                                          // reopening the screen shows the same choice.
                                                                                          disturbTarget = 0;
                                                                                          userSet.m_not_disturb_all = disturbTarget;
                                                                                          objectText
                                                                                                  .setText("陌生人");
                                                                                          break;
                                                                                      default:
                                                                                          break;
                                                                                  }

                                                                              }
                                                                          });
                                                                  optionDialog.show();

                                                                  break;
                                                              default:
                                                                  break;
                                                          }
                                                      }
                                                  };

    /**
     * Menu item ids only. NOT_DISTURB_TO_ALL also serves as the stored value for everyone in
     * onCreate's comparison; the strangers choice is stored as 0, not as this second id.
     */
    private static final int        NOT_DISTURB_TO_ALL     = 0x1;
    private static final int        NOT_DISTURB_TO_ALL_NOT = 0x2;

    /**
     * Handles the other title-bar button ids with the same rule as the shared listener: no network
     * means toast and close without saving.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Two ids share one branch so that either the button or its surrounding layout
            // triggers the same save.
            case R.id.leftButton:
            case R.id.rl_leftButton:
                if (!NetworkUtil.isNetworkAvailable(true))
                {
                    ToastHelper.showToast(this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
                    finish();
                    break;
                }
                // 否则正常提交，前台保存
                saveNotDisturb(notDisturbEnabled,disturbTarget,startTime,endTime);
                // 保存到本地
                UserSetDao.updateNotDisturb(notDisturbEnabled, disturbTarget, startTime, endTime);

                // The in-memory copy is refreshed after the local write so the receiver gets
                // values matching the store.
                userSet.Not_Disturb_Start_Boolean = notDisturbEnabled;
                userSet.m_not_disturb_all=disturbTarget;
                userSet.m_not_disturb_start = startTime;
                userSet.m_not_disturb_end = endTime;
                SipMessageReceiver.getInstance().setUserSet(userSet);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press is handled; key repeats from holding the key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            saveNotDisturb(notDisturbEnabled,disturbTarget,startTime,endTime);
            // 保存到本地
            UserSetDao.updateNotDisturb(notDisturbEnabled, disturbTarget, startTime, endTime);
            saveNotDisturb(notDisturbEnabled,disturbTarget,startTime,endTime);
            userSet.Not_Disturb_Start_Boolean = notDisturbEnabled;
            userSet.m_not_disturb_all=disturbTarget;
            userSet.m_not_disturb_start = startTime;
            userSet.m_not_disturb_end = endTime;
            SipMessageReceiver.getInstance().setUserSet(userSet);
            finish();

            // Returns false after finishing, so the back event is reported as not consumed.
            return false;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}

/*
 * Shows the signed-in user's settings toward one follower and submits changes to the server.
 * onReceiveIntent takes the queried user and a user id, initializeView fills in the name, avatar
 * and gender, and initializeData loads the stored follower record into three switches. For the
 * matching relationship it also builds one selectable row per relationship circle. Each row's
 * selection lives only in its tick image's visibility, with the circle bean kept as the row tag,
 * so submit code reads and edits circle membership straight from the views. A successful submit
 * updates local tables and the mute cache, then closes the screen.
 */
package com.lanletix.memo.activity.relation;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.dao.FollowerDao;
import com.lanletix.memo.dao.RelationshipCircleDao;
import com.lanletix.memo.event.ConversionEvent;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.RelationshipCircleBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.StringUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面显示当前系统登录用户对对方的设置关系
 *
 */
public class RelationshipSettingActivity extends BaseActivity {

    /**
     * This is the request code for the circle manager screen; onActivityResult reloads circles
     * only for this code.
     */
    private static final int REQUEST_CODE_MANAGER_CIRCLE = 100;

    @Bind(R.id.image_relationship_setting_avatar)
    CircleImageView mAvatarImageView;
    @Bind(R.id.text_relationship_setting_user)
    TextView mUserNameTextView; //用户名
    @Bind(R.id.button_relationship_setting_manager)
    Button mRelationshipManagerButton; //管理关系圈
    @Bind(R.id.text_relationship_setting_status)
    TextView mRelationshipStatusTextView; //你们的关系

    @Bind(R.id.switch_is_accept_info)
    SwitchCompat mIsAcceptInfoSwitchCompat;//是否接受对方公开的提醒
    @Bind(R.id.switch_is_accept_share)
    SwitchCompat mIsAcceptShareSwitchCompat; //是否接受对方分享的提醒

    @Bind(R.id.switch_is_chat_setting)
    SwitchCompat mIsChatSetting;//屏蔽对方消息

    @Bind(R.id.ll_relationship_circle_wrapper)
    LinearLayout mCircleWrapperLayout; //关系圈

    @Bind(R.id.image_relationship_setting_gender)
    ImageView mGenderImageView;

    /**
     * This is created in initializeData with userId. It stays null when the queried user is not a
     * follower, because the screen finishes before reaching that point.
     */
    private RelationshipCircleDao mCircleDao;
    private FollowerDao mFollowerDao; //关注者保存的数据

    private UserInfoBean mCurrQueryUserInfoBean; //当前查询的用户
    /**
     * This is the stored follower record for the queried user. Its values seed the switches, and
     * it is written back after a successful submit.
     */
    private FollowerBean mCurrFollowerRelationshipBean; // 关注者关系menu
    /**
     * These are the same bean objects the rows carry as tags, so member edits made through the
     * rows show up in this list before handleResult saves it.
     */
    List<RelationshipCircleBean> relationshipCircleBeens;

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // The keys match the extras put by openActivity. The queried user must be non-null, since
        // initializeView and initializeData read it without a check.
        mCurrQueryUserInfoBean = intent.getParcelableExtra("queryUser");
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_relationship_setting;
    }

    @Override
    protected void initializeView() {
        // This must run before any bound field is read; it fills them through the generated view
        // binder.
        ButterKnife.bind(this);
        setNavigationCenter("关系设置");
        // This navigation action is the only path to submitting; nothing is sent to the server
        // until it is tapped.
        setNavigationRight("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSubmit();
            }
        });
        //填充数据
        mUserNameTextView.setText(mCurrQueryUserInfoBean.getUserName());
        UserService.loadUserAvatar(mAvatarImageView, mCurrQueryUserInfoBean);
        UserService.loadUserGender(mGenderImageView, mCurrQueryUserInfoBean);

    }

    @Override
    protected void initializeData() {
        //获取当前关系
        mFollowerDao = new FollowerDao(this, UserService.getInstance(this).getUID());
        // The lookup uses the queried user's id within the signed-in user's follower table. A null
        // result means there is no stored follower, and the screen closes.
        mCurrFollowerRelationshipBean = mFollowerDao.queryFollowerById(mCurrQueryUserInfoBean.getUID());
        if (mCurrFollowerRelationshipBean == null) {
            showToast("当前用户不是你的关注者");
            finish();
        } else {
            mIsAcceptInfoSwitchCompat.setChecked(mCurrFollowerRelationshipBean.getAcceptOpenMemo());
            mIsAcceptShareSwitchCompat.setChecked(mCurrFollowerRelationshipBean.getAcceptShareMemo());
            mIsChatSetting.setChecked(mCurrFollowerRelationshipBean.isMuteChatMsg());
            //显示关系圈
            mCircleDao = new RelationshipCircleDao(this, userId);
            // Circles are loaded for any follower, but rows are built only for the relationship
            // tested below. Otherwise the wrapper stays empty, and submit sends an empty Circle
            // array.
            relationshipCircleBeens = mCircleDao.queryAllRelationCircle();
            String relationship = mCurrFollowerRelationshipBean.getRelationship();
            if (relationship.equals(StringUtil.COMMON_RELATIONSHIP_NUMBER[2])) { //相互关注
                mRelationshipManagerButton.setVisibility(View.VISIBLE);
                mRelationshipStatusTextView.setVisibility(View.VISIBLE);
                addViewWithCircleBeans(relationshipCircleBeens);
            }
        }
    }

    /**
     * 添加关系节点到布局文件中
     *
     * @param relationshipCircleBeens CircleBeans
     */
    private void addViewWithCircleBeans(List<RelationshipCircleBean> relationshipCircleBeens) {
        // Clearing first lets onActivityResult call this again to rebuild the rows without
        // duplicates. Any ticks the user has not yet submitted are lost in that rebuild.
        mCircleWrapperLayout.removeAllViews();
        if (relationshipCircleBeens.size() > 0) {
            mRelationshipStatusTextView.setText("你们已相互关注,可将对方加入以下关系圈");
        } else {
            mRelationshipStatusTextView.setText("你暂未设置关系圈");
        }
        // Each row holds the circle name at child 0 and the tick image at child 1. The row click
        // listener, getCircleParams and tryRemoveLocalCircle all fetch the tick with
        // getChildAt(1), so this order must stay.
        for (RelationshipCircleBean relationshipCircleBean : relationshipCircleBeens) {
            //创建布局
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setPadding(0, DimenUtility.dp2px(this, 8), 0, DimenUtility.dp2px(this, 8));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The tag is the bean itself, which later code casts back to edit its member list.
            linearLayout.setTag(relationshipCircleBean);
            // Zero width with weight 1 lets the name take all the space left over, which pushes
            // the tick to the right edge.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            //创建文字显示
            TextView title = new TextView(this);
            title.setText(relationshipCircleBean.getCircleName());
            title.setLayoutParams(layoutParams);
            title.setTextColor(getResources().getColor(R.color.colorBlack));
            //创建checkbox图片
            ImageView checkBox = new ImageView(this);
            checkBox.setImageResource(R.drawable.checkbox);
            LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            checkBoxParams.rightMargin = DimenUtility.dp2px(this, 8);
            checkBox.setLayoutParams(checkBoxParams);
            // VISIBLE means selected and INVISIBLE means not selected. INVISIBLE, unlike GONE,
            // keeps the tick's space, so rows do not shift when toggled.
            checkBox.setVisibility(View.INVISIBLE);
            linearLayout.addView(title);
            linearLayout.addView(checkBox);
            List<String> members = relationshipCircleBean.getMembers();
            // A circle starts ticked when its member list already contains this follower's id.
            if (members.contains(mCurrFollowerRelationshipBean.getUID())) {
                checkBox.setVisibility(View.VISIBLE);
            }
            LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mCircleWrapperLayout.addView(linearLayout, wrapperParams);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout layout = (LinearLayout) v;
                    ImageView checkbox = (ImageView) layout.getChildAt(1);
                    // Flips the row's selection. For example, an unticked row becomes VISIBLE, and
                    // its circle id is then sent on submit; nothing is saved until then.
                    checkbox.setVisibility(checkbox.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    @OnClick(R.id.button_relationship_setting_manager)
    public void onViewClick(View view) {
        // The result comes back in onActivityResult under REQUEST_CODE_MANAGER_CIRCLE.
        ManagerCircleActivity.openActivity(this, userId, REQUEST_CODE_MANAGER_CIRCLE);
    }

    /**
     * 关系设置提交操作,更新网络端数据
     */
    private void performSubmit() {
        sendRelationshipSettingRequest();
    }

    /**
     * 发送关系设置修改请求数据到服务端
     */
    private void sendRelationshipSettingRequest() {
        showProgress();
        JSONObject messageBody = new JSONObject();
        try {
            messageBody.put("UID", UserService.getInstance(this).getUID()); //当前登录用户id
            messageBody.put("PUID", mCurrQueryUserInfoBean.getUID());
            // The body holds UID for the signed-in user and PUID for the queried user. Accept is
            // an object of the three switch values, and Circle is an array of ticked circle ids.
            messageBody.put("Accept", getAcceptParams());
            // getCircleParams also adds the queried user to each ticked circle's members, so this
            // call changes the shared beans as a side effect.
            messageBody.put("Circle", getCircleParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .setMessageType(Constants.CMD.MODIFY_USER_RELATIONSHIP_SETTING)
                .setMessageBody(messageBody.toString())
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // Removal runs before handleResult, so the circle list written to the
                        // database already lacks this user in unticked circles.
                        tryRemoveLocalCircle();
                        handleResult(object);
                        // The screen closes after any server reply, including one whose parsed
                        // result is not a success.
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // On failure the screen stays open with the form as edited, so the user
                        // can submit again.
                        dismissProgress();
                    }
                }).build();
        NetworkClient.getInstance().enqueueRequest(request);
    }

    /**
     * 提交获取参数中接收信息参数设置get方法
     *
     * @return 响应参数
     */
    private JSONObject getAcceptParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AcceptShareMemo", mIsAcceptShareSwitchCompat.isChecked()); //是否接受分享
            jsonObject.put("AcceptOpenMemo", mIsAcceptInfoSwitchCompat.isChecked()); //是否接受公开
            jsonObject.put("MuteChatMsg", mIsChatSetting.isChecked()); //是否屏蔽聊天信息
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 移除点击后状态是取消的circle中的对方
     */
    private void tryRemoveLocalCircle() {
        // For every unticked row, this removes the queried user's id from that circle's members
        // and leaves ticked rows untouched. With no rows it does nothing.
        int childCount = mCircleWrapperLayout.getChildCount(); //关系圈布局
        for (int i = 0; i < childCount; i++) {
            LinearLayout layout = (LinearLayout) mCircleWrapperLayout.getChildAt(i);
            ImageView checkbox = (ImageView) layout.getChildAt(1);
            // Here true means the tick is hidden, that is, the row is not selected.
            boolean visible = checkbox.getVisibility() == View.INVISIBLE;
            if (visible) {
                RelationshipCircleBean tag = (RelationshipCircleBean) layout.getTag();
                List<String> members = tag.getMembers();
                if (members.contains(mCurrQueryUserInfoBean.getUID())) {
                    members.remove(mCurrQueryUserInfoBean.getUID());
                }
            }
        }
    }


    /**
     * 提交获取参数中的Circle参数设置
     */
    private JSONArray getCircleParams() {
        int childCount = mCircleWrapperLayout.getChildCount(); //关系圈布局
        JSONArray jsonArray = new JSONArray();
        // index starts at -1 and grows only for ticked rows, so ids land at consecutive positions.
        // For rows A, B and C with B and C ticked, B's id goes to position 0 and C's to position
        // 1, giving [B, C].
        int index = -1;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                LinearLayout layout = (LinearLayout) mCircleWrapperLayout.getChildAt(i);
                ImageView checkbox = (ImageView) layout.getChildAt(1);
                boolean visible = checkbox.getVisibility() == View.VISIBLE;
                if (visible) {
                    ++index;
                    RelationshipCircleBean circleBean;
                    Object tag = layout.getTag();
                    circleBean = (RelationshipCircleBean) tag;
                    List<String> members = circleBean.getMembers();
                    // The contains check keeps the user from being added twice to a circle that
                    // already held them.
                    if (!members.contains(mCurrQueryUserInfoBean.getUID())) {
                        members.add(mCurrQueryUserInfoBean.getUID());
                        circleBean.setMembers(members);
                    }
                    try {
                        jsonArray.put(index, circleBean.getCircleID());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (jsonArray.length() > 0) {
            }
        }
        return jsonArray;
    }

    /**
     * 提交解析结果
     *
     * @param object 响应数据
     */
    private void handleResult(Object object) {
        BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
        // Local data is updated only when the parsed reply reports success; otherwise nothing
        // local changes.
        if (baseBean.isSuccess()) {
            showToast("修改成功");
            // This writes the whole circle list, whose member lists were edited by getCircleParams
            // and tryRemoveLocalCircle. The result is only logged.
            boolean b = mCircleDao.insertRelationCircle(relationshipCircleBeens);
            Log.i("TAG", "更新数据库结果:" + b);
            //更新本地数据
            mCurrFollowerRelationshipBean.setAcceptShareMemo(mIsAcceptShareSwitchCompat.isChecked());
            mCurrFollowerRelationshipBean.setAcceptOpenMemo(mIsAcceptInfoSwitchCompat.isChecked());
            mCurrFollowerRelationshipBean.setMuteChatMsg(mIsChatSetting.isChecked());
            mFollowerDao.insertFollower(mCurrFollowerRelationshipBean);
            //更新消息屏蔽缓存
            CacheService.getInstance(this).pushChatMute(mCurrFollowerRelationshipBean.getUID(), mIsChatSetting.isChecked());
            //发送数据刷新消息
            EventBus.getDefault().post(new ConversionEvent(1));
        }
    }

    /**
     * 管理关系圈页面回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MANAGER_CIRCLE) {
            // Results that are not OK leave the current rows and ticks as they are. The intent
            // data is read only after this check.
            if (resultCode != Activity.RESULT_OK) return;
            boolean isModify = data.getBooleanExtra("isModify", false);
            if (!isModify) return;
            //需要刷新
            relationshipCircleBeens = mCircleDao.queryAllRelationCircle();
            addViewWithCircleBeans(relationshipCircleBeens);
        }
    }

    /**
     * This is the entry point; onReceiveIntent reads back the extras it puts, under the same keys.
     */
    public static void openActivity(Activity activity, UserInfoBean userInfo, String userId) {
        Intent intent = new Intent(activity, RelationshipSettingActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("queryUser", userInfo);
        activity.startActivity(intent);
    }
}

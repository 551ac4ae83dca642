/*
 * Hosts a one-to-one chat screen whose content is a ChatFragment, with the peer passed in as a
 * UserInfoBean under the intent key "user". openActivity puts the bean in the intent.
 * initializeView reads it back for the title and a clear button, and onCreateViewAfter builds the
 * fragment from the same extra. The static sUID tracks the chat at the front: it is set on
 * creation and on every resume, and cleared on destroy. The clear button wipes this chat's events,
 * media files and cache, then closes the screen.
 */
package com.lanletix.memo.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.event.ChatEvent;
import com.lanletix.memo.modle.entity.ChatBean;
import com.lanletix.memo.modle.entity.ConversionBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.widget.TheAlertDialog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatActivity extends BaseActivity {

	/**
	 * Static, so every ChatActivity instance shares it: it holds the chat last brought to the front,
	 * and destroying that chat's screen resets it to an empty string.
	 */
	public static String sUID;

	/**
	 * The UID of the user this screen chats with.
	 */
	private String mChatUID;

	/**
	 * The bean must carry a UID, because initializeView reads it from the "user" extra and
	 * dereferences it with no null check.
	 */
	public static void openActivity(Activity activity, UserInfoBean userInfoBean) {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("user", userInfoBean);
		activity.startActivity(intent);
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_common_fragmet;
	}

	@Override
	protected void initializeView() {
		final UserInfoBean userInfoBean = getIntent().getParcelableExtra("user");
		mChatUID = userInfoBean.getUID();
		// sUID is set here as well as in onResume, so the shared value names this chat from
		// creation onward.
		sUID = userInfoBean.getUID();
		setNavigationCenter(userInfoBean.getUserName());
		setNavigationRight("清空", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TheAlertDialog.Builder(ChatActivity.this)
						.setTitle("确定清空本页所以消息吗? 清空后就找不回来了！")
						.setOthers(new String[]{"取消", "确定"}, new TheAlertDialog.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								// Position 1 is the second label in the array passed to setOthers.
								// Any other position only closes the dialog.
								if (position == 1) {
									//更新对话列表
									ConversionBean conversionBean = new ConversionBean();
									conversionBean.setUID(userInfoBean.getUID());
									conversionBean.setWords("");
									conversionBean.setNumber(0);
									//通知列表更新
									ChatBean chatBean = new ChatBean();
									chatBean.setWords("");
									chatBean.setUID(userInfoBean.getUID());
									chatBean.setType("0");
									// A blank type "0" ChatBean for this UID, wrapped with code 3,
									// goes to every subscriber of the default EventBus before the
									// cache is touched.
									ChatEvent chatEvent = new ChatEvent(3, chatBean);
									EventBus.getDefault().post(chatEvent);
									//清空聊天缓存文件
									deleteFile();
									CacheService.getInstance(ChatActivity.this).replaceConversion(conversionBean);
									CacheService.getInstance(ChatActivity.this).deleteChatBeans(userInfoBean.getUID());
									// Closing the screen leads to onDestroy, which clears sUID
									// when it still names this chat.
									finish();
								}
							}
						}).builder().show();
			}
		});
	}

	/**
	 * Walks every cached message of this chat and derives a file path for each media message. Type
	 * "3" uses the audio path and type "1" the picture path; other types have no file and are
	 * skipped. For direction 0 the message's UID goes first and the local UID second, otherwise
	 * the order is swapped. Example: message UID "42", local UID "7", index 5 gives ("42","7",5)
	 * when received and ("7","42",5) when sent.
	 */
	private void deleteFile() {
		List<ChatBean> chatBeans = CacheService.getInstance(this).getChatBeans(mChatUID);
		final String UID = UserService.getInstance(this).getUID();
		for (ChatBean chatBean : chatBeans) {
			if ("3".equals(chatBean.getType())) {
				if (chatBean.getChatDirection() == 0) {//收到的文件
					String filepath = FileUtils.getDownloadChatAudioPath(chatBean.getUID(), UID, chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_AUDIO);
					_deleteFile(filepath);
				} else {//发送的文件
					String filepath = FileUtils.getDownloadChatAudioPath(UID, chatBean.getUID(), chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_AUDIO);
					_deleteFile(filepath);
				}
			} else if ("1".equals(chatBean.getType())) {
				if (chatBean.getChatDirection() == 0) {//收到的文件
					String filepath = FileUtils.getDownloadChatPicturePath(chatBean.getUID(), UID, chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_PICTURE);
					_deleteFile(filepath);
				} else {//发送的文件
					String filepath = FileUtils.getDownloadChatPicturePath(UID, chatBean.getUID(), chatBean.getIndexInteger(), Constants.CMD.FILE_TYPE_CHAT_PICTURE);
					_deleteFile(filepath);
				}
			}
		}
	}

	/**
	 * Returns true only when a regular file exists at the path and File.delete succeeds. A missing
	 * path or a directory gives false and nothing is removed.
	 */
	private boolean _deleteFile(String fileString) {
		File file = new File(fileString);
		System.out.println("deleteFile=" + file.getAbsolutePath());
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}


	@Override
	protected void initializeData() {

	}

	@Override
	protected void onCreateViewAfter(Bundle savedInstanceState) {
		super.onCreateViewAfter(savedInstanceState);
		// On recreation the FragmentManager restores the tagged fragment itself, so adding here
		// only on first creation avoids stacking a second ChatFragment.
		if (savedInstanceState == null) {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.add(R.id.fl_fragment_container, ChatFragment.newInstance((UserInfoBean) getIntent().getParcelableExtra("user")), "ChatFragment")
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another chat screen may have overwritten the shared sUID while this one was in the
		// background. Resuming claims it back.
		sUID = mChatUID;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared UID once this chat screen is gone, unless another chat is open now.
		if (mChatUID.equals(sUID)) {
			sUID = "";
		}
	}
}

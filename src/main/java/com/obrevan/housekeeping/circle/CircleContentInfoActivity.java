/*
 * Shows one circle topic: its title, time, origin, HTML body in a WebView and a pull-to-refresh
 * list of comments and praises fetched from "/topic/commentpraise/<id>". Intent extras held in
 * bundle supply every topic value. onCreate reads them, init wires the click handlers and
 * initListView triggers the first load, while onResume's fillData sets topicid and the header,
 * which the praise and comment requests then use. Comment submission goes through
 * SubmitCommentLoader, whose callbacks reload the list and bump the shown count, and sharing sends
 * a WeChat webpage message through the IWXAPI created in onCreate.
 */
package com.obrevan.housekeeping.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.bean.JzProviderStaffDto;
import com.obrevan.housekeeping.main.HousekeepingCircleFrg;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.load.SubmitCommentLoader;
import com.lanrefen.healson.load.SubmitPraiseLoader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.view.Util;
import com.lanrefen.healson.widget.CommentDlg;
import com.lanrefen.healson.widget.MListView;
import com.talbeza.housekeeping.R;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements the submit listeners so SubmitCommentLoader can report back here; showCommentDlg
 * passes this activity as the listener.
 */
public class CircleContentInfoActivity extends BaseActivity implements
		SubmitCommentLoader.SubmitCommentListener, SubmitPraiseLoader.SubmitPraiseListener {
	/**
	 * The praise and comment count views double as state: SubmitCommentSuccess parses the comment
	 * count back out of its text.
	 */
	private TextView hkc_detail_title, hkc_detail_time, hkc_detail_origin,
			hkc_detail_praiseCount, hkc_detail_commentCount;
	private WebView webView;
	/**
	 * Intent extras read across the whole lifetime (id, title, time, origin, Content, PraiseCount,
	 * comentCount, refurl), so it is set once in onCreate and never replaced.
	 */
	Bundle bundle;
	private CircleCommentAdapter adapter;
	/**
	 * Both lists are cleared and refilled in place rather than reassigned, so the adapter built on
	 * dtos keeps seeing the current data.
	 */
	private List<CircleCommentDto> dtos;
	private List<CirclePraiseDto> praisedtos;
	/**
	 * Created lazily on first use and reused for every later request.
	 */
	private Loader<CircleCommentInfoDto> refreshLoader, recordLoader;
	private MListView listView;
	/**
	 * Assigned only in fillData, which runs from onResume, so it holds the topic id before any
	 * click can trigger dianzan or a comment submission.
	 */
	public int topicid;
	/**
	 * Title and refurl are built with + "", so a missing extra becomes the text "null" rather than
	 * a null reference.
	 */
	private String refurlString;
	private String titleString;
	private LinearLayout ll_pinlun, ll_weixin, ll_circle;

	private IWXAPI api;
	/**
	 * Side length in pixels of the square thumbnail attached to a WeChat share.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * WeChat scene for a chat session; the scene on the next line posts to the timeline.
	 */
	private int mTargetSceneWX = SendMessageToWX.Req.WXSceneSession;
	private int mTargetSceneCircle = SendMessageToWX.Req.WXSceneTimeline;

	private ImageView share;
	private ImageView dianzan;
	private ImageView pinlunCount;
	private Context mContext;
	// 分享到对话框
	private Dialog mShareDialog;
	private String mCommtext;
	private String msubmitCommentDate;
	public JzProviderStaffDto info;
	private int isAnonymous;
	/**
	 * Id of the logged-in user, compared with each praise's uid to choose the praise icon.
	 */
	private int userid;
	private UserCache userCache;
	private String imageurl;

	private Loader<EmptyRequest> dianzanLoader;

	/**
	 * Reports a share's outcome with a toast that names the platform; onStart does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			showToast(platform + " 分享成功啦");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showToast(platform + " 分享失败啦");
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showToast(platform + " 分享取消了");
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
	};

	/**
	 * Reports authorization outcome with fixed toasts.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			showToast("Authorize cancel");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {

			showToast("Authorize succeed");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			showToast("Authorize fail");
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, getResources().getString(
				R.string.wx_share_key), false);
		mContext = this;
		setContentView(R.layout.frg_housekeepcircle_details);
		setActivityTitle("详情");
		listView = findViewById(R.id.mlv_circle);
		// The header is added before setAdapter and counts as a list row, which shifts the
		// positions the comment-count click jumps to.
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.frg_housekeepingcirclrheard, null);
		listView.addHeaderView(view);
		registerBackBtn();
		bundle = getIntent().getExtras();
		// Appending "" turns a missing extra into "null"; WXShare uses titleString and
		// refurlString as they are.
		titleString = bundle.getString("title") + "";
		imageurl = bundle.getString("PicUrl") + "";
		refurlString = bundle.getString("refurl") + "";
		// init must run first: the list load started by initListView updates the dianzan view that
		// init looks up.
		init();
		initListView(true, true);
	}

	private void init() {
		hkc_detail_title = findViewById(R.id.tv_hkc_detail_title);
		hkc_detail_time = findViewById(R.id.tv_hkc_detail_time);
		hkc_detail_origin = findViewById(R.id.tv_hkc_detail_origin);
		webView = findViewById(R.id.web_view);
		hkc_detail_praiseCount = findViewById(R.id.tv_hkc_detail_praiseCount);
		hkc_detail_commentCount = findViewById(R.id.tv_hkc_detail_commentCount);
		pinlunCount = findViewById(R.id.iv_pinlunCount);
		dianzan=findViewById(R.id.iv_dianzan);
		share = findViewById(R.id.iv_share);
		pinlunCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.requestFocus();
				// Jumps to row 2 only when the list has more than two rows, counting header rows;
				// with three rows it selects the third.
				if (listView.getCount() > 2) {
					listView.setSelection(2);
					
				}
			
			}
		});
		final SHARE_MEDIA weixin = SHARE_MEDIA.WEIXIN;
		final SHARE_MEDIA weixin_circle = SHARE_MEDIA.WEIXIN_CIRCLE;
		final SHARE_MEDIA weixin_favorite = SHARE_MEDIA.WEIXIN_FAVORITE;
		final SHARE_MEDIA qq = SHARE_MEDIA.QQ;
		final SHARE_MEDIA qzone = SHARE_MEDIA.QZONE;
		final SHARE_MEDIA sina = SHARE_MEDIA.SINA;
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showShareDialog();

			}
		});
		dianzan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the praise and at once asks HousekeepingCircleFrg.newInstance() to reload,
				// without waiting for the praise request to finish.
				dianzan();
				HousekeepingCircleFrg.newInstance().loadRefreshDatas();
			}
		});

		// 评论
		ll_pinlun = findViewById(R.id.ll_pinlun);
		ll_pinlun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				showCommentDlg();
			}

		});
		// 微信好友分享
		ll_weixin = findViewById(R.id.ll_share_weixin);
		ll_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				WXShare(mTargetSceneWX);

			}
		});
		// 微信圈分享
		ll_circle = findViewById(R.id.ll_share_circle);
		ll_circle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Timeline sharing needs a WeChat API level of at least
				// TIMELINE_SUPPORTED_SDK_INT; older installs fall back to sending to a chat
				// session.
				if (api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
					WXShare(mTargetSceneCircle);
				} else {
					WXShare(mTargetSceneWX);
				}
			}
		});
	}

	/**
	 * 初始化 列表。
	 * 
	 * @param isLoadMore
	 *            是否可以加载更多。
	 * @param isLoadRefresh
	 *            是否可以刷新。
	 */
	private void initListView(final boolean isLoadMore,
			final boolean isLoadRefresh) {
		// Fresh lists and adapter on each call, so the adapter is always bound to the current
		// dtos.
		dtos = new ArrayList<CircleCommentDto>();
		praisedtos = new ArrayList<CirclePraiseDto>();
		adapter = new CircleCommentAdapter(dtos);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(isLoadRefresh);
		listView.setPullLoadEnable(isLoadMore);
		if (isLoadRefresh) {
			listView.setRefreshTime(CalendarUtils.getFormatNowTime());
		}
		listView.setXListViewListener(new MListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The flags are captured as finals, so a disabled direction ignores the MListView
				// callback.
				if (isLoadRefresh) {
					loadRefreshDatas();
				}
			}

			@Override
			public void onLoadMore() {
				if (isLoadMore) {
					loadMore();
				}
			}
		});
		// Initial load; afterwards only pull-to-refresh and comment success reload.
		loadRefreshDatas();
	}

	/**
	 * 刷新加载。
	 */
	private void loadRefreshDatas() {
		// Built once; later calls reuse the same loader and callbacks.
		if (refreshLoader == null) {
			refreshLoader = new Loader<CircleCommentInfoDto>(this) {
				@Override
				public void onSuccess(CircleCommentInfoDto result) {
					super.onSuccess(result);
					dismissLoading();
					if (result != null) {
						// Replaces the whole list with the server's response instead of merging
						// it.
						dtos.clear();
						dtos.addAll(result.getComment());
						praisedtos.clear();
						praisedtos.addAll(result.getPraise());
						adapter.notifyDataSetChanged();
						// Needs a logged-in user: the login DTO and its user are read without a
						// null check.
						userCache = HousekeepingApplication.getLoginDto().getUser();
						userid = userCache.getId();
						Bitmap bm =null;
						// Each non-matching praise sets the plain icon and a match sets the orange
						// one and stops. For uids [5, 7] and userid 7 the icon goes plain, then
						// orange. An empty praise list leaves the icon unchanged.
						for (CirclePraiseDto dto : praisedtos) {
							if(dto.getUid()==userid){
								bm= BitmapFactory.decodeResource(getResources(), R.drawable.tubiao_dianzan_orange);  
								dianzan.setImageBitmap(bm);
								break;
							}
							bm= BitmapFactory.decodeResource(getResources(), R.drawable.tubiao_dianzan);  
							dianzan.setImageBitmap(bm);
						}


					}
					// Called for null results too, so the refresh indicator always stops.
					listView.stopRefresh();
				}

				@Override
				public void onError(String msg) {
					super.onError(msg);
					dismissLoading();
					showToast(msg);
					listView.stopRefresh();
				}
			};
		}

		// Same endpoint as loadMore; the topic id comes from the extras, not from topicid.
		String url = HttpOperation.BASE_URL + "/topic/commentpraise/"
				+ bundle.getInt("id");
		// Paired with dismissLoading in both the success and error callbacks.
		showLoading();
		// Disables caching so each pull fetches fresh data, and requires login.
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		refreshLoader.loadAssessByAsync(url, this, config);
	}

	/**
	 * 载入更多。
	 */
	private void loadMore() {

		if (recordLoader == null) {
			recordLoader = new Loader<CircleCommentInfoDto>(this) {
				@Override
				public void onSuccess(CircleCommentInfoDto result) {
					super.onSuccess(result);
					dismissLoading();
					if (result != null) {
						// An empty comment list only shows a toast. Otherwise, since the request
						// has no paging parameter, the full response replaces the list rather than
						// being appended.
						if (result.getComment().size() == 0) {
							showToast("没有更多数据了");
						} else {
							dtos.clear();
							dtos.addAll(result.getComment());
							praisedtos.clear();
							praisedtos.addAll(result.getPraise());
							adapter.notifyDataSetChanged();
						}
					}
					// Always stops the load-more indicator, even for a null result.
					listView.stopLoadMore();
				}

				@Override
				public void onError(String msg) {
					super.onError(msg);
					dismissLoading();
					showToast(msg);
					listView.stopLoadMore();
				}
			};
		}

		String url = HttpOperation.BASE_URL + "/topic/commentpraise/"
				+ bundle.getInt("id");
		showLoading();
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		recordLoader.loadAssessByAsync(url, this, config);
	}

	/**
	 * 将网页中的图片宽度设为80%
	 * 
	 * @param html
	 * @return
	 */
	public static String changeImgWidth(String html) {
		// 避免图片超出屏幕宽度
		Document doc = Jsoup.parse(html);
		// Overwrites each img's whole style attribute, so <img style="height:10px"> becomes
		// style="width:80%". Jsoup wraps a fragment in html/head/body, and toString returns that
		// full document.
		Elements elements = doc.getElementsByTag("img");
		if (elements.size() != 0) {
			for (Element element : elements) {
				element.attr("style", "width:80%");
			}
		}
		return doc.toString();
	}

	private void fillData() {
		// The only place topicid is assigned; dianzan and showCommentDlg rely on it.
		topicid = bundle.getInt("id");
		hkc_detail_title.setText(bundle.getString("title"));
		hkc_detail_time.setText(bundle.getString("time"));
		hkc_detail_origin.setText("来源：" + bundle.getString("origin"));
		String UrlString = changeImgWidth(bundle.getString("Content"));
		webView.getSettings();
		// No base URL, so relative links in the content do not resolve against any host.
		webView.loadDataWithBaseURL(null, UrlString, "text/html", "utf-8", null);
		// Missing counts show as empty text; an empty comment count later makes
		// SubmitCommentSuccess's parseInt throw.
		hkc_detail_praiseCount.setText(StrUtils.defIfNull(
				bundle.getString("PraiseCount"), ""));
		hkc_detail_commentCount.setText(StrUtils.defIfNull(
				bundle.getString("comentCount"), ""));
	}
	public void  dianzan() {
		// The form body carries topicid, author (the origin extra) and publishDate (the time
		// extra), appended without encoding.
		StringBuffer sb = new StringBuffer();
		sb.append("topicid=").append(bundle.getInt("id")).append("&author=")
				.append(bundle.getString("origin")).append("&publishDate=")
				.append(bundle.getString("time"));
		if (dianzanLoader == null) {
			dianzanLoader = new Loader<EmptyRequest>(this) {
				@Override
				public void onSuccess(EmptyRequest result) {
					super.onSuccess(result);
					dismissLoading();
					Bitmap bm =null;
							// On success the icon turns orange and the count shows the PraiseCount
							// extra plus one: "3" shows "4". It always starts from the extra, so
							// repeated successes keep showing "4". parseInt throws
							// NumberFormatException if that extra is missing or not a number.
							bm= BitmapFactory.decodeResource(getResources(), R.drawable.tubiao_dianzan_orange);  
							dianzan.setImageBitmap(bm);
							int count=Integer.parseInt(bundle.getString("PraiseCount"));
							hkc_detail_praiseCount.setText(count+1+"");
					
				}

				@Override
				public void onError(String msg) {
					super.onError(msg);
					dismissLoading();
					showToast(msg);
				}
			};
		}

		// Uses topicid from fillData, unlike the list URLs, which read the extra directly.
		String url = HttpOperation.BASE_URL + "/topic/praise/" + topicid;
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		showLoading();
		// POSTs the form string; the loading overlay is dismissed in either callback.
		dianzanLoader.loadAssessByPostAsync(url, sb.toString(), this, config);
	}

	/**
	 * 显示评论框
	 */
	private void showCommentDlg() {
		final CommentDlg cdlg = new CommentDlg(mContext);
		// Fetched on each open; its name is sent as the commenter's name.
		info = HousekeepingApplication.getProviderStaffDto();
		cdlg.setOkButton(R.string.confirm,
				new CommentDlg.OnCommBtnClickListener() {
					@Override
					public void onClick(CommentDlg dlg) {

						mCommtext = cdlg.getMessage();
						isAnonymous = cdlg.getAnonymousCheck();
						// Returns before dlg.dismiss, so on empty text or no network the dialog
						// stays open for another try.
						if (TextUtils.isEmpty(mCommtext)) {
							showToast(R.string.comment_null);
							return;
						}
						if (!HttpOperation.isNetworkAvailable(mContext)) {
							showToast(R.string.no_net);
							return;
						} else {
							SubmitCommentLoader mloader = new SubmitCommentLoader(
									mContext, CircleContentInfoActivity.this);
							long currentTime = System.currentTimeMillis();

							// Submission time is formatted in local time to seconds as the comment
							// date.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							msubmitCommentDate = formatter.format(new Date(
									currentTime));
							showLoading();
							mloader.loadSubmitCommentByAsync(topicid,
									mCommtext, info.getName(),
									msubmitCommentDate, isAnonymous);

						}
						// Reached only after a submission has started.
						dlg.dismiss();

					}
				});
		cdlg.setCancelButton(R.string.cancel,
				new CommentDlg.OnCommBtnClickListener() {
					@Override
					public void onClick(CommentDlg dlg) {
						dlg.dismiss();
					}
				});
		cdlg.show();
	}

	@Override
	public void SubmitCommentSuccess() {
		// Reloads comments, whose callbacks dismiss the loading overlay shown before submitting.
		// The count is then the current text plus one, so "5" becomes "6"; empty or non-numeric
		// text makes parseInt throw.
		loadRefreshDatas();
		HousekeepingCircleFrg.newInstance().loadRefreshDatas();
		int commentcount = Integer.parseInt(hkc_detail_commentCount.getText()
				.toString());
		hkc_detail_commentCount.setText((commentcount + 1) + "");
	}

	@Override
	public void SubmitCommentFailed() {
		// Clears the overlay shown before the submit request.
		dismissLoading();
		showToast(R.string.comment_failed);
	}

	@Override
	public void SubmitPraiseSuccess(String result) {
		Bitmap bm= BitmapFactory.decodeResource(getResources(), R.drawable.tubiao_dianzan_orange);  
		dianzan.setImageBitmap(bm);
	}

	@Override
	public void SubmitPraiseFailed(String failed) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header and WebView content are reloaded from the extras
		// each time.
		fillData();
	}

	/**
	 * 显示分享对话框
	 */
	private void showShareDialog() {
		// Built on first use and reused afterwards.
		if (mShareDialog == null)
			initShareDialog();
		mShareDialog.show();
	}

	/**
	 * 初始化分享对话框
	 */
	private void initShareDialog() {
		// Bottom-anchored dialog that the user can cancel by back press or an outside touch.
		mShareDialog = new Dialog(this, R.style.dialog_bottom_full);
		mShareDialog.setCanceledOnTouchOutside(true);
		mShareDialog.setCancelable(true);
		Window window = mShareDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_animation);
		View view = View.inflate(CircleContentInfoActivity.this,
				R.layout.dialog_share, null);
		LinearLayout layout_weixin = view
				.findViewById(R.id.dialog_share_ll_weixin);
		LinearLayout layout_circle = view
				.findViewById(R.id.dialog_share_ll_circle);
		// findViewById on the layout returns the layout itself because its own id matches, so the
		// listener goes on the whole row.
		layout_weixin.findViewById(R.id.dialog_share_ll_weixin)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WXShare(mTargetSceneWX);
					}
				});
		layout_circle.findViewById(R.id.dialog_share_ll_circle)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
							WXShare(mTargetSceneCircle);
						} else {
							WXShare(mTargetSceneWX);
						}
					}
				});
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guards against dismissing a dialog that was never shown.
						if (mShareDialog != null && mShareDialog.isShowing()) {
							mShareDialog.dismiss();
						}
					}
				});
		window.setContentView(view);
		// Full width and wrapped height, set after setContentView, so the sheet spans the bottom
		// of the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 分享到微信好友和微信圈
	 */
	private void WXShare(int flag) {
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		// Shared link is BASE_URL_INIT followed by refurl; a missing refurl extra leaves "null" at
		// its end.
		localWXWebpageObject.webpageUrl = HttpOperation.BASE_URL_INIT
				+ refurlString;
		WXMediaMessage localWXMediaMessage = new WXMediaMessage(
				localWXWebpageObject);
		localWXMediaMessage.title = titleString;
		localWXMediaMessage.description = " ";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// Scales the launcher icon to 150×150, then recycles the full-size bitmap, which is no
		// longer needed.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE,
				true);
		bmp.recycle();
		localWXMediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		// "webpage" plus the current time in milliseconds tags this request.
		localReq.transaction = buildTransaction("webpage");
		localReq.message = localWXMediaMessage;
		// flag picks the chat session or the timeline scene.
		localReq.scene = flag;
		api.sendReq(localReq);
	}

	/**
	 * 唯一标识
	 * 
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		// A null type gives just the millisecond timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results so the UMeng share SDK can finish its own flows.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is torn down after the activity's own teardown.
		clearWebView();
	}

	public void clearWebView() {
		if (webView == null) {
			return;
		}
		// Detached from its parent first, because a WebView must be removed from the view
		// hierarchy before destroy. It then stops loading, disables JavaScript, drops history and
		// child views, and is destroyed last.
		ViewParent parent = webView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(webView);
		}
		webView.stopLoading();
		webView.getSettings().setJavaScriptEnabled(false);
		webView.clearHistory();
		webView.removeAllViews();
		webView.destroy();
	}
}

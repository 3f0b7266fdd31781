/*
 * Abstract fragment base that builds its view by inflating getViewLayoutId, then runs initView and
 * fillData once the view exists. It owns one loading dialog, created only while attached to an
 * activity. Its title-bar helpers search the fragment's own view for the same ids the activity
 * base uses. Helpers that need the host activity return null or do nothing when detached, and
 * login failures are passed up to a BaseActivity host.
 */
package com.lanrefen.healson.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.widget.CommonLoadDlg;
import com.talbeza.housekeeping.R;
import com.lanlavio.helper.util.UtilToast;

import timber.log.Timber;

public abstract class BaseFrg extends Fragment {
	/**
	 * Created lazily by showLoading and reset to null when dismissed while showing.
	 */
	protected CommonLoadDlg dialog;

	public void showToast(String str) {
		if (getActivity() != null) {
			UtilToast.show(str);
		}
	}

	public void showToast(int resId) {
		// getString needs an attached context and throws IllegalStateException otherwise, so the
		// toast is skipped while detached.
		if (getActivity() != null)
			UtilToast.show(getString(resId));
	}

	@Override
	public void onResume() {
		super.onResume();
		Timber.e(getClass().toString() + "->show: %s", "(" + getClass() + ".java:0)");
	}

	public void showLoading() {
		// Uses a fixed default title.
		showLoading("正在加载");
	}

	public void showLoading(String str) {
		// A detached call creates and shows nothing. Once the dialog exists, later titles are
		// ignored until dismissLoading drops it.
		if (dialog == null && getActivity() != null) {
			dialog = new CommonLoadDlg(getActivity());
			dialog.setTitle(str);
		}
		if (dialog != null && !dialog.isShowing())
			dialog.show();
	}

	public void dismissLoading() {
		// A dialog that exists but is hidden is kept and reused with its old title.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Subclasses change how the view is built by overriding getViewLayout rather than this
		// method.
		return getViewLayout(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView runs before fillData, so views are bound before data is written into them.
		initView(view);
		fillData();
	}

	public abstract void initView(View view);

	public abstract void fillData();

	public abstract int getViewLayoutId();

	protected void setFrgTitle(String str) {
		// getView is null before onCreateView returns and after the view is destroyed, so these
		// helpers can be used only from initView onward. Unlike the activity versions, they also
		// make the title visible.
		TextView titleTv = getView().findViewById(R.id.tv_title_main);
		if (titleTv != null) {
			titleTv.setText(str);
			titleTv.setVisibility(View.VISIBLE);
		}
	}

	protected void setFrgTitle(int res) {
		TextView titleTv = getView().findViewById(R.id.tv_title_main);
		if (titleTv != null) {
			titleTv.setText(res);
			titleTv.setVisibility(View.VISIBLE);
		}
	}

	protected void setFrgRightText(String str, OnClickListener listener) {
		RelativeLayout rightLayout = getView().findViewById(R.id.ll_title_right_text);
		if (rightLayout != null) {
			rightLayout.setVisibility(View.VISIBLE);
			if (listener != null)
				rightLayout.setOnClickListener(listener);
			TextView rightTv = getView().findViewById(R.id.tv_title_right);
			if (rightTv != null)
				rightTv.setText(str);
		}
	}

	protected void setFrgRightText(int str, OnClickListener listener) {
		RelativeLayout rightLayout = getView().findViewById(R.id.ll_title_right_text);
		if (rightLayout != null) {
			rightLayout.setVisibility(View.VISIBLE);
			if (listener != null)
				rightLayout.setOnClickListener(listener);
			TextView rightTv = getView().findViewById(R.id.tv_title_right);
			if (rightTv != null)
				rightTv.setText(str);
		}
	}

	protected void setFrgRightImg(int res, OnClickListener listener) {
		RelativeLayout rightLayout = getView().findViewById(R.id.ll_title_right_img);
		if (rightLayout != null) {
			rightLayout.setVisibility(View.VISIBLE);
			if (listener != null)
				rightLayout.setOnClickListener(listener);
			ImageView rightIv = getView().findViewById(R.id.iv_title_right);
			if (rightIv != null)
				rightIv.setImageResource(res);
		}
	}

	/**
	 * Pads the icon by pad pixels on every side before setting it.
	 */
	protected void setFrgRightImg(int res, OnClickListener listener, int pad) {
		RelativeLayout rightLayout = getView().findViewById(R.id.ll_title_right_img);
		if (rightLayout != null) {
			rightLayout.setVisibility(View.VISIBLE);
			if (listener != null)
				rightLayout.setOnClickListener(listener);
			ImageView rightIv = getView().findViewById(R.id.iv_title_right);
			if (rightIv != null) {
				rightIv.setPadding(pad, pad, pad, pad);
				rightIv.setImageResource(res);
			}
		}
	}

	protected void setFrgRightImgRefresh(OnClickListener listener) {
		setFrgRightImg(R.drawable.icon_refresh, listener, getResources().getDimensionPixelSize(R.dimen.refresh_padding));
	}

	protected View getViewLayout(LayoutInflater inflater, ViewGroup container) {

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(getViewLayoutId(), container, false);
	}

	public SharedPreferences getSp(String name) {
		// Returns null while detached, so callers must check the result.
		if (getActivity() != null)
			return getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
		else
			return null;
	}

	public UserCache getNowUser() {
		if (getActivity() != null)
			return UserServer.getInstance(getActivity()).queryNowUser();
		return null;
	}

	public void loginCheckError() {
		FragmentActivity act = getActivity();
		// Only a BaseActivity host has loginCheckError; with any other host, or when detached,
		// nothing happens.
		if (act != null && act instanceof BaseActivity) {
			((BaseActivity) act).loginCheckError();
		}
	}

	public BaseActivity getBaseActivity() {
		// Null when detached or when the host is not a BaseActivity.
		BaseActivity act = null;
		if (getActivity() != null) {
			if (getActivity() instanceof BaseActivity) {
				act = (BaseActivity) getActivity();
			}
		}
		return act;
	}

}

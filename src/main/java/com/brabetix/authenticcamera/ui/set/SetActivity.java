/*
 * Runs the settings screen, which has a back button and two rows. One row deletes everything under
 * FileUtil.getBaseDir() and shows a toast. The other opens FeedBackActivity. Clicks on all three
 * views go through the single onClick. initView creates no presenter, so presenter keeps whatever
 * value the base class gives it.
 */
package com.brabetix.authenticcamera.ui.set;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.gyf.barlibrary.BarHide;
import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.ui.feedback.FeedBackActivity;
import com.brabetix.authenticcamera.utils.FileUtil;
import com.brabetix.authenticcamera.utils.ToastUtil;
import com.brabetix.base.BaseActivity;

/**
 * 设置界面 mvp模式
 */

public class SetActivity extends BaseActivity<SetPresenter> implements View.OnClickListener, SetContract.SetView {

    @BindView(R.id.set_back)
    ImageView set_back;
    @BindView(R.id.clear_save)/*存储管理*/
            RelativeLayout clear_save;
    @BindView(R.id.feed_back)/*意见反馈*/
            RelativeLayout feed_back;

    @Override
    public void initView() {


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void initData() {
        initListeners();
    }

    private void initListeners() {
        set_back.setOnClickListener(this);
        clear_save.setOnClickListener(this);
        feed_back.setOnClickListener(this);

    }

    @Override
    public void setupStatusBar() {
        // If immersionBar is null, the status and navigation bars are left visible.
        if (immersionBar == null) {
            return;

        }
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
        immersionBar.init();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_back:
                finish();
                break;
            case R.id.clear_save:
//                clear cache
                FileUtil.deleteRecursively(FileUtil.getBaseDir());
                // The toast is shown right after the call, because no result from the deletion is
                // checked here.
                ToastUtil.showClearToast(getApplicationContext(), "清除缓存成功");
                break;
            case R.id.feed_back:
                // Each tap pushes a new FeedBackActivity.
                startActivity(new Intent(SetActivity.this, FeedBackActivity.class));
                break;


        }
    }


}

/*
 * Empty subclass; every behavior comes from the share SDK's Weibo callback activity.
 */
package cn.synevel.yanglao.housekeeping;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}

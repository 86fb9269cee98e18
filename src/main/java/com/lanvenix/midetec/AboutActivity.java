/*
 * Shows the app's version and lets the user check for a newer one or open a web page. initData
 * reads the installed versionName from the package manager into the version label that findIDs
 * looked up, so findIDs must have run first. Clicks on the two rows come to onClick, which
 * finishes on the back button, starts an update check, or opens WebActivity with SERVICE_ITEM as
 * the open type.
 */
package com.lanvenix.midetec;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.UmengUtils;
import com.lanvenix.midetec.preference.BundleParamName;

import org.geometerplus.android.fbreader.Apps;

@NavigationBar(title=R.string.about_title)
public class AboutActivity extends BaseActivity {

    private TextView version;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_about);
        ViewHelper.init(this);
    }

    @Override
    public void findIDs() {
        version = (TextView) findViewById(R.id.tv_app_version);
    }

    @Override
    public void initData() {
        PackageManager pm =getPackageManager();
        try {
            String pkName = this.getPackageName();
            String versionName = pm.getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS).versionName;
            // The string's "/s" marker, if present, is replaced by the version name: with a
            // version of 1.4.2, a text "v/s" becomes "v1.4.2".
            version.setText(getString(R.string.app_version).replace("/s", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the label keeps its layout text.
            e.printStackTrace();
        }
    }
    @Override
    public void setListener() {
        findViewById(R.id.rl_check_newversion).setOnClickListener(this);
        findViewById(R.id.rl_concern_our).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.rl_check_newversion:
                checkNewVersion();
                break;
            case R.id.rl_concern_our:
                Intent intent = new Intent(this,WebActivity.class);
                intent.putExtra(BundleParamName.WEB_OPEN_TYPE, WebActivity.SERVICE_ITEM);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    private void checkNewVersion() {
        // The progress dialog stays up until onCheckFinish closes it; the UmengUtils instance is
        // not kept in any field.
        PromptManager.showNotitleProgressDialog(Apps.getAppContext(), null);
        new UmengUtils(getApplicationContext(), true) {
            @Override
            public void onCheckFinish() {
                PromptManager.closeAllProgressDialog();
            }
        };
    }

    @Override
    public void netWorkChange(int networkAvailable) {
        super.netWorkChange(networkAvailable);
    }

}

/*
 * Builds the About screen. It shows the installed version, makes the back view act like the back
 * key, and opens cancelable dialogs for the license and the user policy, each closed by its accept
 * button. A feedback entry opens an email composer through a mailto intent. On each resume the
 * feedback entry and its separator are shown only if some installed activity can handle that
 * mailto intent.
 */
package com.baidu.dusecurity.mainframe.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.base.SingleInstanceActivity;
import com.baidu.dusecurity.commonui.CommonAlertDialog;
import com.baidu.dusecurity.hydrogen.R;

import java.util.List;

public class AboutActivity extends SingleInstanceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView aboutTitle = (TextView) findViewById(R.id.about_user_agreement);
        aboutTitle.getPaint().setAntiAlias(true);
        TextView aboutPolicy = (TextView) findViewById(R.id.about_user_policy);
        aboutPolicy.getPaint().setAntiAlias(true);

        // Stays "1.0" and shows as "V1.0" when the package lookup throws NameNotFoundException,
        // because the catch leaves this default in place.
        String versionName = "1.0";
        PackageManager pck;
        pck = this.getPackageManager();
        try {
            PackageInfo packageInfo = pck.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {

        }
        TextView version = (TextView) findViewById(R.id.about_version);
        version.setText("V" + versionName);

        View aboutBack = findViewById(R.id.about_back);
        aboutBack.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                AboutActivity.this.onBackPressed();
            }
        });
        aboutTitle.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                final CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(AboutActivity.this);
                CommonAlertDialog.Builder titledBuilder = builder.setTitle(R.string.about_user_license_title);
                titledBuilder.cancelable = true;
                titledBuilder.setPositiveButton(R.string.welcome_license_accept_btn, new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                // Built with a fixed height and shown through showLicenseAgreement, unlike the
                // policy dialog below, which sets its own message and uses plain show.
                builder.useFixedHeight().create().showLicenseAgreement();
            }
        });
        aboutPolicy.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                final CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(AboutActivity.this);
                CommonAlertDialog.Builder tempBuilder = builder.setTitle(R.string.about_user_policy);
                tempBuilder.cancelable = true;
                // The policy text comes from a string resource, resolved through the builder's
                // context, and becomes the dialog message.
                String policy = (String) tempBuilder.context.getText(R.string.user_experience_agreement);
                tempBuilder.message = policy;
                tempBuilder.setPositiveButton(R.string.welcome_license_accept_btn,
                        new DialogInterface.OnClickListener() {
                            public final void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        });
                builder.useFixedHeight().create().show();
            }
        });
        TextView feedback = (TextView) findViewById(R.id.about_user_feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                // ACTION_SENDTO with a mailto URI limits handlers to email apps; the subject is
                // fixed and the body starts empty. startActivity throws if no app handles it,
                // which is why onResume hides this entry in that case.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@support.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Du Security feedback");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                AboutActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 没有能处理邮件的应用时隐藏反馈入口
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:feedback@support.example"));
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(emailIntent, 0);
        // The separator is toggled together with the entry, so no stray divider is left when
        // feedback is hidden.
        if (apps.size() > 0) {
            findViewById(R.id.about_user_feedback).setVisibility(View.VISIBLE);
            findViewById(R.id.about_email_sep).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.about_user_feedback).setVisibility(View.GONE);
            findViewById(R.id.about_email_sep).setVisibility(View.GONE);
        }
    }
}

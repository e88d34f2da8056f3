/*
 * Collects an email and a comment and enables submit only while both lengths are in range. onPause
 * saves the draft to the "feedback" preferences and onResume restores it, preferring an account
 * name from FeedbackHelper over the saved email. Submit leaves the screen and runs SendRunnable on
 * a new thread. SendRunnable truncates the fields, calls FeedbackHelper.sendFeedback and posts the
 * result to FeedbackHandler. FeedbackHandler holds the activity weakly, clears the comment and the
 * stored draft on success, and shows a toast for either result.
 */
package com.baidu.dusecurity.module.feedback.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.dusecurity.base.MainActivity;
import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.feedback.helper.CommentStore;
import com.baidu.dusecurity.module.feedback.helper.FeedbackHelper;
import com.baidu.dusecurity.module.feedback.model.FeedbackData;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.logging.DebugLog;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

import java.lang.ref.WeakReference;

/**
 * FeedbackActivity负责展示反馈界面.
 */
public class FeedBackActivity extends MainActivity {
    
    /**
     * The same file CommentStore writes the "comment" key into.
     */
    private static final String FEEDBACK_XML = "feedback";

    Context context;
    
    TextView submitButton = null;
    EditText emailInput = null;
    EditText commentInput = null;
    private View backButton = null;
    
    private FeedbackHandler handler;
    
    private FeedbackData feedbackData;
    
    public FeedBackActivity() {
        // The Handler binds to the looper of the thread that builds the activity, normally the
        // main thread, so handleMessage can touch views.
        handler = new FeedbackHandler(this);
        feedbackData = new FeedbackData();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        
        // API 19 and later get a translucent status bar, which the tint manager below then colors.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);     
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.hacked_status_bar);
        
        context = FeedBackActivity.this;
        emailInput = (EditText) this.findViewById(R.id.feedback_email);
        commentInput = (EditText) this.findViewById(R.id.feedback_comment);
        submitButton = (TextView) this.findViewById(R.id.feedback_submit);
        backButton = findViewById(R.id.feedback_back);
        // The helper gets the application context rather than this activity, because it keeps the
        // context in a static field.
        FeedbackHelper.setContext(getApplicationContext());
        
        // Listeners are attached only when all four views exist; otherwise the screen has no
        // working buttons.
        if (backButton != null && submitButton != null && commentInput != null
                && emailInput != null) {
            
            backButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    FeedBackActivity.this.onBackPressed();
                }
            });
            
            submitButton.setOnClickListener(new View.OnClickListener()
            {
                public final void onClick(View v)
                {
                    // The screen closes first, then the send runs off the main thread, reading the
                    // text still held by this activity's views.
                    FeedBackActivity.this.onBackPressed();
                    new Thread(new SendRunnable()).start();
                }
            });
            
            commentInput.addTextChangedListener(new TextWatcher() {
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public final void afterTextChanged(Editable s) {
                    if (emailInput == null || commentInput == null || submitButton == null) {
                        return;
                    }
                    String content = emailInput.getText().toString();
                    int emailLen = content.length();
                    content = commentInput.getText().toString();
                    int comLen = content.length();
                    
                    // Submit is enabled when the email has 1 to 100 characters and the comment 1
                    // to 3000. For example, a 20-character email with an empty comment leaves it
                    // disabled.
                    if (emailLen > 0 && emailLen <= 100
                            && comLen > 0  && comLen <= 3000) {
                        submitButton.setEnabled(true);

                    } else {
                        submitButton.setEnabled(false);

                    }                    
                    
                }
            });

            emailInput.addTextChangedListener(new TextWatcher() {
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public final void afterTextChanged(Editable s) {
                    if (emailInput == null || commentInput == null || submitButton == null) {
                        return;
                    }
                    String content = emailInput.getText().toString();
                    int emailLen = content.length();
                    content = commentInput.getText().toString();
                    int comLen = content.length();

                    // Repeats the comment watcher's check so editing either field re-evaluates the
                    // button.
                    if (emailLen > 0 && emailLen <= 100
                            && comLen > 0 && comLen <= 3000) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
            });
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        String email = "";
        if (emailInput != null) {
            email = emailInput.getText().toString();
        }
        
        String comment = "";
        if (commentInput != null) {
            comment = commentInput.getText().toString();
        }
        
        // The email goes into the same file CommentStore uses; missing views store empty strings.
        PrefsManager.getInstance().putString(context, FEEDBACK_XML, "email", email);

        CommentStore.saveComment(context, comment);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        String language = AppSettings.getLocale(this).getLanguage();
		DebugLog.trace();
        // Arabic text is right-aligned in both fields.
        if (language.equalsIgnoreCase("ar")) {
            if (emailInput != null) {
                emailInput.setGravity(Gravity.RIGHT);
            }
            if (commentInput != null) {
                commentInput.setGravity(Gravity.RIGHT);
            }
        }
        
        getPreferences(MODE_PRIVATE);
        // The account name takes precedence; the saved email is used only when no account was
        // found.
        String email = FeedbackHelper.getAccount();
        if (email.isEmpty()) {
            email = PrefsManager.getInstance().getString(context, FEEDBACK_XML, "email", "");
        }
        
        // With the email filled in, focus moves on to the comment.
        if (emailInput != null && !email.isEmpty()) {
            emailInput.setText(email);
            if (commentInput != null) {
                commentInput.requestFocus();
            }
        }
        
        String comment = PrefsManager.getInstance().getString(context, FEEDBACK_XML, "comment", "");
        if (commentInput != null) {
            if (!comment.isEmpty()) {
                // setText fires the comment watcher, which sets the button state. With no draft
                // nothing fires, so submit is disabled here.
                commentInput.setText(comment);
                // Puts the cursor at the end of the restored text.
                commentInput.setSelection(comment.length());
            } else {
                if (submitButton != null) {
                    submitButton.setEnabled(false);
                }
            }
        }
    }
    
    static final class FeedbackHandler extends Handler {
        
        /**
         * A weak reference lets a pending message avoid keeping a closed activity alive; the
         * activity may therefore be null below.
         */
        WeakReference activityRef;
        
        FeedbackHandler(FeedBackActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            
            FeedBackActivity activity = (FeedBackActivity) activityRef.get();
            
            super.handleMessage(msg);
            
            switch (msg.what) {
                case 0:
                    
                    boolean ret = msg.getData().getBoolean("sendRet");
                    if (ret) {
                        // The activity may already be gone after submit closed it, so the field is
                        // cleared only if it still exists.
                        if (activity != null && activity.commentInput != null) {
                            activity.commentInput.setText("");
                        }
                        // The application-wide context is used because the activity may no longer
                        // exist.
                        CustomToast customToast = CustomToast.makeText(AppContext.context, R.string.feedback_success_tips);
                        customToast.toast.show();
                        
                        // Submit closes the screen and onPause saves the draft, so the stored
                        // comment is cleared after success or onResume would restore text already
                        // sent.
                        CommentStore.saveComment(AppContext.context, "");
                        
                    } else {
                        CustomToast customToast = CustomToast.makeText(AppContext.context,
                                R.string.feedback_failed_tips);
                        customToast.toast.show();
                    }
                    break;

                default:
                    break;
            }

        }
        
    }
    
    public final class SendRunnable implements Runnable {
        
        @Override
        public final void run()
        {
            String email = "";
            if (emailInput != null) {
                email = emailInput.getText().toString();
                // The same 100 and 3000 limits the watchers enforce, applied again when the text
                // is read.
                if (email.length() > 100) {
                    email = email.substring(0, 100);
                }
            }
            
            String comment = "";
            if (commentInput != null) {
                comment = commentInput.getText().toString();
                if (comment.length() > 3000) {
                    comment = comment.substring(0, 3000);
                }
            }
            
            // The email is passed as the helper's uid argument.
            boolean ret = FeedbackHelper.sendFeedback(email, comment);

            Message msg = Message.obtain();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putBoolean("sendRet", ret);
            msg.setData(bundle);
            // Delivers the result to the main-thread handler, which alone updates views and shows
            // toasts.
            handler.sendMessage(msg);

        }
    }
}

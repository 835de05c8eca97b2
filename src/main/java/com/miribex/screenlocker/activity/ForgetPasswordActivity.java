/*
 * Security-question screen with two modes, chosen by the "intent_2forgetpassword" extra, which
 * means true when absent. In the forget mode, the right question position and answer open
 * LockActivity on the style in use, so a new password can be set. In the setup mode, the chosen
 * position and the encoded answer are written to the "pref_password" preferences. Both modes use
 * the same two keys, so a setup must have been saved before the forget mode can match. After any
 * non-empty answer the screen finishes, match or not, except when a setup answer is too long.
 */
package com.miribex.screenlocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.model.bean.PasswordConfigBean;
import com.miribex.screenlocker.util.PasswordCodec;
import com.miribex.screenlocker.util.PasswordConfigUtils;
import com.umeng.analytics.MobclickAgent;
import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.util.SharedPreferenceUtils;


/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends AppCompatActivity{
    private boolean fromForgetFlow = true;//true表示“忘记密码”流程，false表示“设置密保”流程
    private ImageView backButton;
    private Spinner questionSpinner;
    private EditText answerInput;
    private TextView confirmButton;

    /**
     * Only sets the mode. The confirm listener reads fromForgetFlow when it is tapped, not when it
     * is created.
     */
    private void readIntent() {
        Intent intent = getIntent();
        fromForgetFlow = intent.getBooleanExtra("intent_2forgetpassword", true);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_forget_back);
        questionSpinner = (Spinner) findViewById(R.id.spinner_forget);
        answerInput = (EditText) findViewById(R.id.et_forget_answer);
        confirmButton = (TextView) findViewById(R.id.tv_forget_confirm);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty answer only flags the field. Neither mode reads or writes preferences
                // then, and the screen stays open.
                if(TextUtils.isEmpty(answerInput.getText().toString())) {
                    answerInput.setError("请填写答案");
                }else {
                    String answer = answerInput.getText().toString();
                    if(fromForgetFlow) {
                        //进行密码验证
                        String savedQuestion = SharedPreferenceUtils.getPara(ForgetPasswordActivity.this, "pref_password", "key_forgetpassword_question");
                        String savedAnswer = SharedPreferenceUtils.getPara(ForgetPasswordActivity.this, "pref_password", "key_forgetpassword_answer");
                        // The question is stored as the spinner position and the answer in
                        // PasswordCodec form. The typed answer is therefore encoded the same way
                        // before the two are compared; with none saved yet nothing matches.
                        if(String.valueOf(questionSpinner.getSelectedItemPosition()).equals(savedQuestion) && PasswordCodec.encode(answerInput.getText().toString()).equals(savedAnswer)){
                            //跳转到目标界面
                            Intent intent = new Intent(ForgetPasswordActivity.this, LockActivity.class);
                            // Opens the style in use, in the form PhotoCollageFragment reads: asset
                            // roots without the separator that loadStyleConfig adds to them.
                            PasswordConfigBean style = PasswordConfigUtils.readStyleCache(ForgetPasswordActivity.this, false);
                            boolean inAssets = style.getType() == WBRes.LocationType.ASSERT;
                            String root = style.getRootPath();
                            intent.putExtra("uri", inAssets ? root.substring(0, root.length() - 1) : root);
                            // LockActivity forwards "uri" and "locationType" unchanged to
                            // PhotoCollageFragment.newInstance.
                            intent.putExtra("locationType", inAssets ? "0" : "1");
                            // LockActivity opens on top, and the finish() below then removes this
                            // screen, so pressing back in LockActivity does not come back here.
                            startActivity(intent);
                        }
                    }else {
                        // 保存密保
                        if(answer.length() > 20) {
                            answerInput.setError("不超过20个字符");
                            return;
                        }
                        //进行密保设置
                        SharedPreferenceUtils.setPara(ForgetPasswordActivity.this, "pref_password", "key_forgetpassword_question", String.valueOf(questionSpinner.getSelectedItemPosition()));
                        SharedPreferenceUtils.setPara(ForgetPasswordActivity.this, "pref_password", "key_forgetpassword_answer", PasswordCodec.encode(answer));
                    }
                    finish();
                }
            }
        });
    }

    /**
     * The layout has to be set before initViews looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        readIntent();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

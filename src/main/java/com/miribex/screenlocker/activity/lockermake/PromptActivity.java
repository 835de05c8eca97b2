/*
 * Shows a PromptView with the text from the text_prompt extra and finishes when the view reports a
 * close. LockerBaseActivity calls readIntentExtras first, so promptText is filled before initViews
 * hands it to the view.
 */
package com.miribex.screenlocker.activity.lockermake;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.view.PromptView;

public class PromptActivity extends LockerBaseActivity {

    private String promptText;

    @Override
    protected void readIntentExtras() {
        promptText = getIntent().getStringExtra("text_prompt");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_prompt);
        PromptView promptView = (PromptView) findViewById(R.id.view_prompt);
        promptView.setPromptText(promptText);
        promptView.setPromptCloseListener(new PromptView.PromptCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
    }
}

package com.dorvevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Dialog-style activity that returns a validated email address to its caller through the activity
 * result.
 */
public class EmailDialogActivity extends Activity{
    EditText inputField = null;
    
    // Indicates the result of the user's selection
    public enum InputResult {
        /**
         * Leaving with the back button also reads as CANCEL.
         */
        CANCEL(RESULT_CANCELED),
        SUBMIT(RESULT_FIRST_USER);
        private final int number;
        InputResult(int number) {
            this.number = number;
        }
        public int getNumber() {
            return number;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set dialog without title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Create view
        setContentView(R.layout.email_dialog);
        
        // Initialize input field
        inputField = (EditText) findViewById(R.id.emailInput);
    }
    
    // Fired when the user clicks cancel button
    public void cancelClicked(View v) {
        setResult(InputResult.CANCEL.getNumber());
        finish();
    }
    
    // Fired when the user clicks submit button
    public void submitClicked(View v) {
        String email = inputField.getText().toString();
        if (email != null) {
            // Trimmed first so that surrounding spaces do not fail the pattern check.
            email = email.trim();
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                // Return email address
                Intent returnIntent = new Intent();
                // The caller must read the extra with this exact key.
                returnIntent.putExtra("EmailAddress", email);
                setResult(InputResult.SUBMIT.getNumber(), returnIntent);
                finish();
            }
            else {
                Dialog.showToast("Invalid email address", this);
                // Invalid input closes the dialog as a cancel; the user does not get to retry in
                // place.
                cancelClicked(v);
            }
        }
        else {
            Dialog.showToast("Invalid email address", this);
            cancelClicked(v);
        }
    }
}

/*
 * Shows a dialog-style screen with the edition price and returns the user's choice as the result
 * code: 1 to subscribe, or 2 to buy the single item, with the incoming item id sent back.
 */
package com.dorvevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.DecimalFormat;

public class SubscribeDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subscribe_dialog);
		
		float editionPrice = getIntent().getFloatExtra("itemPrice", 0);
		TextView tv = (TextView) this.findViewById(R.id.editionPrice);
		// Appends the price to the label with at most two decimals; 2.5 shows "2.5", 3.999 shows
		// "4", and a missing extra shows "0".
		tv.setText(tv.getText() + new DecimalFormat("#.##").format(editionPrice));
	}
	
	public void subscribeClicked(View v)
	{
		setResult(BuyResult.SUBSCRIBE.getNumber());
		finish();
	}
	
	public void buyClicked(View v)
	{
		String itemId = getIntent().getStringExtra("itemId");
		Intent data = new Intent();
		data.putExtra("itemId", itemId);
		// Echoes the incoming itemId, which is null if the extra was absent.
		setResult(BuyResult.BUY_SINGLE.getNumber(), data);
		finish();
	}

	/**
	 * These numbers are the result codes the caller receives.
	 */
	public enum BuyResult {
		SUBSCRIBE(1),
		BUY_SINGLE(2);
		private final int number;
		BuyResult(int number) {
	        this.number = number;
	    }
	    public int getNumber() { return number; }
	}
}

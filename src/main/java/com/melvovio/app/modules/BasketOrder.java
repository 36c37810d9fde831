/*
 * Collects contact details and a table number for the current basket, then places the order. The
 * venue's basket record decides whether the order is posted as JSON to an ordering API or composed
 * as a mail. Contact fields persist in the "basket_info" preferences, while quantities are read
 * from the "basket" preferences written by the list screen. After an API reply with message "ok",
 * the basket is cleared and a "completed" flag is stored, which makes the list screens close or
 * reset on resume. The network call runs in an AsyncTask behind a cancellable progress dialog, and
 * failures show an alert.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class BasketOrder extends TCActivity{
	SharedPreferences pref;
	EditText emailEt;
	EditText telephoneEt;
	EditText tableEt;
	/**
	 * Basket value in euros, recomputed by updateHeader and sendMail.
	 */
	float total;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.basket_order_layout);
        super.onCreate(savedInstanceState);
        
        // Kept in a separate file from "basket" so the contact fields survive when the basket is
        // cleared.
        pref = getSharedPreferences("basket_info", 0);
        
        findViewById(R.id.header).setBackgroundColor(LO.seperatorBackgroundColor);
		((TextView)findViewById(R.id.items)).setTextColor(LO.separatorTextColor);
		((TextView)findViewById(R.id.price)).setTextColor(LO.separatorTextColor);
		((TextView)findViewById(R.id.total)).setTextColor(LO.separatorTextColor);
		
		((Button)findViewById(R.id.order)).setBackgroundDrawable(getStateListDrawable());
		((Button)findViewById(R.id.order)).setTextColor(LO.topTabTextColor);
        
        emailEt = (EditText) findViewById(R.id.email);
        telephoneEt = (EditText) findViewById(R.id.telephone);
        tableEt = (EditText) findViewById(R.id.table);
        
        emailEt.setText(pref.getString("email", ""));
        telephoneEt.setText(pref.getString("telephone", ""));
        tableEt.setText(pref.getString("table", ""));
        
        updateHeader();
        
    }
    
    public void updateHeader(){
		TextView items = (TextView)findViewById(R.id.items);
		TextView price = (TextView)findViewById(R.id.price);
		
		int count = 0;
		total = 0;
		
		// This local pref shadows the field and reads the quantities in "basket", not the contact
		// fields. Totals work as in the list screen, e.g. 2 × 3.50 + 1 × 4 = 11.00.
		SharedPreferences pref = getSharedPreferences("basket", 0);
		HashMap<String,Integer> keys = (HashMap<String, Integer>) pref.getAll();
		for(Entry<String,Integer> entry:keys.entrySet()){
			count += entry.getValue();
			TCObject catalog = DB.getFirstObject("catalog", "id", entry.getKey());
			total += entry.getValue() * Float.valueOf(catalog.get("price","0"));
		}
		items.setText(count + " " + getString(R.string.items));
		price.setText("€ " + String.format("%.2f", total));
	}
    
    public void order(View v){
    	// This venue's row chooses the sending route through its send_order_to_api value.
    	TCObject basket = DB.getFirstObject("basket", "venueid", App.curVenueId);
    	
    	String email = emailEt.getText().toString();
    	String telephone = telephoneEt.getText().toString();
    	String table = tableEt.getText().toString();
    	
    	// The fields are committed at the end whether or not an order is sent. With an empty table
    	// number nothing is sent and no message appears.
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putString("email", email);
    	edit.putString("telephone", telephone);
    	edit.putString("table", table);
    	
    	if(table.length() != 0){
	    	if(basket.get("send_order_to_api").equals("alfazet"))
	    		new sendToAlfazet(email,telephone,table).execute();
	    	else
	    		sendMail(table);
	    	
    	}
    	edit.commit();
    }
    
    /**
     * Builds one HTML paragraph per entry, then passes it through Html.fromHtml so the mail body
     * is plain text. Amounts are float concatenations, so 2 at "3.5" prints as "2x Name (€3.5)
     * €7.0". This path does not clear the basket.
     */
    public void sendMail(String table){
    	SharedPreferences pref = getSharedPreferences("basket", 0);
	    String msgBody = "<h1>Order Table " + table + ":</h1>";
	    total = 0;
	    HashMap<String,Integer> keys = (HashMap<String, Integer>) pref.getAll();
	    for(Entry<String,Integer> entry:keys.entrySet()){
	    	TCObject catalog = DB.getFirstObject("catalog", "id", entry.getKey());
	    	total += entry.getValue() * Float.valueOf(catalog.get("price","0"));
	    	msgBody += "<p><span style=\"width: 100px;\">" + entry.getValue() + "x " + catalog.get("name") + " (\u20ac" + catalog.get("price","0") + ")</span> \u20ac" + entry.getValue()*Float.valueOf(catalog.get("price","0")) + "</p>"; 
	    }
	    msgBody += "<p>Total: \u20ac" + total +"</p>";
	    Actions.doMail("orders@restaurant.example", Html.fromHtml(msgBody).toString());
    }
	
	public StateListDrawable getStateListDrawable() {
		  StateListDrawable states = new StateListDrawable();
		  float f = 15;
		  RoundRectShape r = new RoundRectShape(new float[]{f,f,f,f,f,f,f,f}, null, null); 
		  ButtonDrawable bd = new  ButtonDrawable (r ,LO.topTabBackgroundcolor);
		  
		  
		  states.addState(new int[] { android.R.attr.state_pressed }, bd);
		  
		  r = new RoundRectShape(new float[]{f,f,f,f,f,f,f,f}, null, null); 
		  bd = new  ButtonDrawable (r ,LO.topTabBackgroundcolorHigh);
		  
		  states.addState(new int[] {  }, bd );
		  return states;
		}
	
	private class ButtonDrawable extends ShapeDrawable
	{
	    private final Paint fillpaint, strokepaint;

	    public ButtonDrawable(Shape s, int fill)
	    {
	        super(s);
	        fillpaint = new Paint(this.getPaint());
	        fillpaint.setColor(fill);

	        strokepaint = new Paint(fillpaint);
	        strokepaint.setStyle(Paint.Style.STROKE);
	        
	    }

	    @Override
	    protected void onDraw(Shape shape, Canvas canvas, Paint paint)
	    {
	        shape.draw(canvas, fillpaint);
	        shape.draw(canvas, strokepaint);
	    }
	}
	
	/**
	 * Posts the basket as
	 * {"Order":{"items":[{"itemid","quantity"}],"table":{"tableid"},"venue":{"venueid"}}} and
	 * handles the reply on the UI thread.
	 */
	public class sendToAlfazet extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog; 
		SharedPreferences pref;
		String email;
		String telephone;
		String table;
		
		public sendToAlfazet(String email, String telephone, String table){
			this.email = email;
			this.telephone = telephone;
			this.table = table;
		}
		
		@Override
		protected void onPreExecute() { 
			dialog = new ProgressDialog(BasketOrder.this);
			dialog.setMessage(getString(R.string.loading));
			dialog.setOnCancelListener(new OnCancelListener() { 
				@Override
				public void onCancel(DialogInterface dialog) { 
					// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no
					// result alert appears; only this toast does.
					cancel(true);
					Toast.makeText(BasketOrder.this, R.string.cancelled, Toast.LENGTH_LONG).show();
				} 
			}); 
			dialog.show(); 
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void ... params) {
			String result = "";
			
			try {
				TCObject basket = DB.getFirstObject("basket", "venueid", App.curVenueId);
				
				JSONObject body = new JSONObject();
				JSONObject order = new JSONObject();
				JSONArray itemsarray = new JSONArray();
				
				pref = getSharedPreferences("basket", 0);
				HashMap<String,Integer> keys = (HashMap<String, Integer>) pref.getAll();
				for(Entry<String,Integer> entry:keys.entrySet()){
					JSONObject item = new JSONObject();
					// Each item is sent under its catalog externalid, which must parse as an
					// integer.
					String id = DB.getFirstObject("catalog", "id", entry.getKey()).get("externalid");
					int amount = entry.getValue();
					
					item.put("itemid", Integer.valueOf(id));
					item.put("quantity", amount);
					itemsarray.put(item);
				}
				order.put("items", itemsarray);
				
				
				JSONObject tableobj = new JSONObject();
				// A table that is not numeric throws here. The catch returns "", which later
				// produces the generic error alert.
				tableobj.put("tableid", Integer.valueOf(table));
				order.put("table", tableobj);
				
				JSONObject venueobj = new JSONObject();
				venueobj.put("venueid", Integer.valueOf(basket.get("externalvenueid")));
				order.put("venue", venueobj);
				
				body.put("Order", order);
				
				HttpClient client = new DefaultHttpClient();
				HttpPost req = new HttpPost("http://ordering.example/order-api/order");
				StringEntity se = new StringEntity(body.toString(),"UTF-8");
				se.setContentType("application/json");
				req.setEntity(se);

				HttpResponse res = client.execute(req);
				HttpEntity entity = res.getEntity();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Reads the whole response body into a string using the default charset.
				entity.writeTo(baos);
				result = baos.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Expects a JSON reply with a "message" field. "ok" means success, any other message
			// is shown as is, and an empty or unparsable reply shows the generic text.
			if(dialog.isShowing()) dialog.dismiss();
			
			try {
				JSONObject jobj = new JSONObject(result);
				String msg = jobj.getString("message");
				
				if(msg.equals("ok")){
					Toast.makeText(BasketOrder.this, R.string.order_placed, Toast.LENGTH_LONG).show();
					SharedPreferences pref = getSharedPreferences("basket", 0);
					SharedPreferences.Editor edit = pref.edit();
					edit.clear();
					// Written after clear so the flag survives it; the list screens act on it when
					// they resume.
					edit.putInt("completed", 1);
					edit.commit();
					
					finish();
				}else{
					somethingWrong(msg);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				somethingWrong("");
			}
			
			super.onPostExecute(result);
		}
		
		/**
		 * An empty message means no usable reply, so the generic somethingwrong string is shown
		 * instead.
		 */
		public void somethingWrong(String msg){
			
			AlertDialog.Builder alertbox = new AlertDialog.Builder(BasketOrder.this);
        	alertbox.setMessage(msg.equals("") ? getString(R.string.somethingwrong) : msg);
        	alertbox.setPositiveButton("Ok", null);
        	alertbox.show();
        	
		}
	}
	
}

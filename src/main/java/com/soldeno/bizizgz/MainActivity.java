/*
 * Builds the main screen: a banner ad, origin and destination choices that take either typed text
 * or a saved favourite, and buttons that open CheckData, open Favoritos or show an info popup.
 * Favourites come from the same comma-separated settings.dat that ListAdapter rewrites; onCreate
 * reads it once and loads both spinners from it. Tapping a text field or picking a spinner item
 * checks the matching radio, and the search button reads those radios to choose the extras it
 * sends to CheckData. onRestart recreates the activity so the spinners pick up changes made
 * elsewhere.
 */
package com.soldeno.bizizgz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainActivity extends Activity {


	private AdView adView;
	
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	/**
	 * Origin choices are radioCO for typed text, radioPO for an empty start and radioFO for a
	 * favourite; destination choices are radioCD for typed text and radioFD for a favourite. They
	 * are fields so the listeners below can check them.
	 */
	RadioButton radioCO;
	RadioButton radioPO;
	RadioButton radioFO;
	RadioButton radioFD;
	RadioButton radioCD;
	
	Spinner spO;
	Spinner spD;
	
	/**
	 * Kept as a field so the popup's own OK listener can dismiss it.
	 */
	PopupWindow popup;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title is dropped first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        
        // Keeps the soft keyboard hidden when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Appending an empty string creates settings.dat if it is absent, so ReadSettings below
        // finds a file, and it leaves any saved favourites unchanged.
        WriteSettings(this, "");
        
        adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayoutAM0);
        layout.addView(adView);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        
        
        
        final ImageButton button = (ImageButton) findViewById(R.id.button1);
        final ImageButton buttonf = (ImageButton) findViewById(R.id.button2);
        final ImageButton buttonm = (ImageButton) findViewById(R.id.button3);
        final EditText tx1 = (EditText) findViewById(R.id.editText1);
        final EditText tx2 = (EditText) findViewById(R.id.editText2);
        
        
        radioCO = (RadioButton) findViewById (R.id.radio0);
        radioPO = (RadioButton) findViewById (R.id.radio2);
        radioFO = (RadioButton) findViewById (R.id.radio1);
        radioCD = (RadioButton) findViewById (R.id.radio20);
        radioFD = (RadioButton) findViewById (R.id.radio21);
        
        spO = (Spinner) findViewById(R.id.planets_spinner);
        spD = (Spinner) findViewById(R.id.planets_spinner2);
        
        // Tapping a field selects its typed-text radio, so the search uses that text.
        tx1.setOnClickListener(new OnClickListener() {
        	public void onClick ( View v) {
        		radioCO.setChecked(true);
        		}
        	});
        tx2.setOnClickListener(new OnClickListener() {
        	public void onClick ( View v) {
        		radioCD.setChecked(true);
        		}
        	});
        
        // Choosing a favourite in either spinner switches that side to its favourite radio.
        spO.setOnItemSelectedListener(new OnItemSelectedListener() {
        	@Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        		radioFO.setChecked(true);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        spD.setOnItemSelectedListener(new OnItemSelectedListener() {
        	@Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        		radioFD.setChecked(true);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        buttonf.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, Favoritos.class);
				startActivity(myIntent);
			}
		});
        
        // "start" is the typed text, "" for radioPO or the spinner item; "end" is the typed text
        // or the spinner item. When no matching radio is checked, that extra is absent. A checked
        // favourites radio with no favourite saved opens no map.
        button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, CheckData.class);
				myIntent.putExtra("full", "N");
				if (radioCO.isChecked()){
					myIntent.putExtra("start", tx1.getText().toString());
				} else if (radioPO.isChecked()){
					myIntent.putExtra("start", "");
				} else if (radioFO.isChecked()) {
					if (spO.getSelectedItem() == null) return;
					myIntent.putExtra("start", spO.getSelectedItem().toString());
				}
				if (radioCD.isChecked()){
					myIntent.putExtra("end", tx2.getText().toString());
				} else if (radioFD.isChecked()){
					if (spD.getSelectedItem() == null) return;
					myIntent.putExtra("end", spD.getSelectedItem().toString());
				}
				startActivity(myIntent);
			}
		});
        
        buttonm.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		Intent myIntent = new Intent(MainActivity.this, CheckData.class);
        		// Only full is set here, so CheckData receives no start or end.
        		myIntent.putExtra("full", "Y");
        		startActivity(myIntent);
        		}
        	});
        
        final ImageButton mis = (ImageButton) findViewById(R.id.imageButton5);
		
		mis.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try { 
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.pop_up, (ViewGroup) findViewById(R.id.popup_element));
					// The last argument makes the popup focusable, so it takes input while it is
					// shown.
					popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); 
					popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
					Button cancelButton = (Button) layout.findViewById(R.id.buttonok);
					cancelButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { popup.dismiss(); } }); } 
				catch (Exception e) { 
					e.printStackTrace();
				}
			}
        });
		
		// The first element is skipped because it holds whatever comes before the first comma.
		// Example: ",a,b" splits to ["", "a", "b"] and gives cs2 ["a", "b"], while an empty file
		// splits to [""] and gives an empty cs2.
		String[] cs = ReadSettings(this).split(",");
		
		String[] cs2 = new String[cs.length-1];
				
		for(int i=1; i<cs.length; i++) {
			cs2[i-1] = cs[i];
		}
		
	    
        Spinner sp = (Spinner) findViewById(R.id.planets_spinner);
        Spinner sp2 = (Spinner) findViewById(R.id.planets_spinner2);
        
        
        // One adapter serves both spinners, so origin and destination offer the same favourites;
        // sp and sp2 are the same views as spO and spD.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cs2);
        sp.setAdapter(spinnerArrayAdapter);
        sp2.setAdapter(spinnerArrayAdapter);
        
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	// Finishing and starting a fresh instance runs onCreate again, which rereads settings.dat
    	// so favourites changed in Favoritos appear in the spinners. Every return to this screen
    	// therefore rebuilds it and loads the ad again.
    	Intent myIntent = new Intent(MainActivity.this, MainActivity.class);
		finish();
		startActivity(myIntent);
    }

	/**
	 * Same append-only writer as in ListAdapter, but through this activity; MODE_APPEND adds the
	 * data after any existing content.
	 */
	public void WriteSettings(Context context,String data){

        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        
        try{
        	fOut = openFileOutput("settings.dat",MODE_APPEND);
            osw = new OutputStreamWriter(fOut); 
            osw.write(data);
            osw.flush(); 
        }catch (Exception e){
        	e.printStackTrace();
        }
        finally {
        	try{
        		osw.close();
        		fOut.close();
        		}catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
	
	/**
	 * Returns the whole file as one string, read in chunks of up to 255 chars.
	 */
	public String ReadSettings(Context context){
        FileInputStream fIn = null;
        InputStreamReader isr = null;

        char[] inputBuffer = new char[255];
        String data = null;

        try{
            fIn = openFileInput("settings.dat");
            isr = new InputStreamReader(fIn);
            StringBuilder read = new StringBuilder();
            int count;
            while ((count = isr.read(inputBuffer)) > 0) {
                read.append(inputBuffer, 0, count);
            }
            data = read.toString();
            }catch (Exception e){
            e.printStackTrace();
            }
        finally{
        	try{
        		isr.close();
        		fIn.close();
        	}catch (IOException e){
        		e.printStackTrace();
        		}
        	}
        return data; 
	}

}

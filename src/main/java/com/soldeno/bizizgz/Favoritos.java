/*
 * Lists favourite street names kept in the private file settings.dat and lets the user add new
 * ones. Each name is appended with a leading comma, so the file reads like ",a,b"; onCreate splits
 * it on commas, drops the empty first piece and gives the rest to ListAdapter. Adding a name
 * writes to the file, then restarts the screen so the list is read again. An info popup and a
 * banner ad are set up the same way as on the map screen.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Favoritos extends Activity {
    PopupWindow popup;
    private AdView adView;
    /** The ad unit ID provided by AdMob for standard ad banners. */
    private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_favoritos);
		
		// Keeps the soft keyboard hidden when the screen opens, even though it has a text field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
        // Add the adView to it
        LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayoutAM0);
        layout.addView(adView);
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        ImageButton mis = (ImageButton)findViewById(R.id.imageButton5);
        mis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    LayoutInflater inflater = (LayoutInflater) Favoritos.this
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.pop_up,
                                   (ViewGroup) findViewById(R.id.popup_element));
                    popup = new PopupWindow(layout,
                                             LayoutParams.WRAP_CONTENT,
                                             LayoutParams.WRAP_CONTENT,true);
                    popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
                    Button cancelButton = (Button) layout.findViewById(R.id.buttonok);
                    cancelButton.setOnClickListener(new OnClickListener() 
                    {
                             public void onClick(View v) {
                             popup.dismiss();
                             }
                             });

                    }catch (Exception e) {
                           e.printStackTrace();
                                         }
                                     }
                         });
        // ",a,b" splits into "", "a" and "b", so separated2 holds "a" and "b"; an empty file
        // splits into one empty piece and leaves separated2 empty.
        String[] separated = ReadSettings(this).split(",");
        String[] separated2 = new String[separated.length-1];
        for(int i=1;i<separated.length;i++)
        {

        	separated2[i-1] = separated[i];
        }
		ListView list = (ListView) findViewById(R.id.ListView01);
		list.setClickable(true);
		final ListAdapter adapter = new ListAdapter(this,separated2);

		// Tapping a street does nothing; the listener is empty.
		list.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				
			}
		});
		list.setAdapter(adapter);
		
		Button btadd = (Button)findViewById(R.id.btnAdd);
		
		btadd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				EditText ed1 = (EditText)Favoritos.this.findViewById(R.id.editText1);
				String[] separated = ReadSettings(Favoritos.this).split(",");
				// split returns at least one element, so names are appended with a leading comma,
				// matching the first piece skipped in onCreate.
				if(separated.length>0)
				{
					// A name that itself contains a comma turns into two list entries when read
					// back.
					WriteSettings(Favoritos.this, "," + ed1.getText().toString());
				}else{
					WriteSettings(Favoritos.this, ed1.getText().toString());
					
				}
				Toast.makeText(Favoritos.this, "Calle añadida", Toast.LENGTH_SHORT).show();
                // Finishing and restarting this screen runs onCreate again, which rebuilds the
                // list from the file.
                Intent myIntent = new Intent(Favoritos.this, Favoritos.class);
                Favoritos.this.finish();
                Favoritos.this.startActivity(myIntent);
			}
		});
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_favoritos, menu);
        return true;
    }
    /**
     * Appends data to settings.dat with MODE_APPEND, which creates the file if needed, in the
     * platform default charset. Errors are only printed.
     */
    public void WriteSettings(Context context, String data) {
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;

        try {
            fOut = openFileOutput("settings.dat", MODE_APPEND);
            osw = new OutputStreamWriter(fOut);
            osw.write(data);
            osw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                osw.close();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole file, 255 characters at a time.
     */
    public String ReadSettings(Context context) {
        FileInputStream fIn = null;
        InputStreamReader isr = null;

        // Each read fills at most 255 characters; longer files take several rounds.
        char[] inputBuffer = new char[255];
        // Stays null if the file cannot be opened or read, and null is what is returned then.
        String data = null;

        try {
            fIn = openFileInput("settings.dat");
            isr = new InputStreamReader(fIn);
            StringBuilder read = new StringBuilder();
            int count;
            // read returns -1 at end of file, which ends the loop.
            while ((count = isr.read(inputBuffer)) > 0) {
                read.append(inputBuffer, 0, count);
            }
            data = read.toString();
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
            try {
                isr.close();
                fIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}

/*
 * Shows each saved entry as a list row with a remove button, and keeps those entries in the
 * app-private file settings.dat as one comma-separated string. getView puts an entry's text on its
 * row and tags the row's button with the same string. onClick serves every row's button: it reads
 * the file, deletes it and writes it back without the tapped entry, then finishes the hosting
 * activity and starts Favoritos so the list is built again from the file.
 */
package com.soldeno.bizizgz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Rows to show, one string per row; the adapter never changes this array, so a removal only
	 * shows once the restarted screen builds a new adapter.
	 */
	private String[] data;
	/**
	 * Must be an Activity, because onClick casts it to finish the screen; all file access also
	 * goes through it.
	 */
	private Context context;
	
	public ListAdapter(Context context, String[] data){
	    this.context = context;
	    this.data = data;
	}


	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int pos) {
		return data[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}


	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		String entry = data[pos];
		
			// A recycled row is reused as it is and only a null view is inflated; the text, tag
			// and listener below are set again either way.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.phone_row, null);
			}

		TextView tvContact = (TextView) view.findViewById(R.id.tvContact);
		tvContact.setText(entry);
		
		Button btnRemove = (Button) view.findViewById(R.id.btnRemove);
		// Keeping the button unfocusable lets the list row itself still take touches and
		// selection.
		btnRemove.setFocusableInTouchMode(false);
		btnRemove.setFocusable(false);
		btnRemove.setOnClickListener(this);
		// The tag carries the row's text to onClick, since one listener serves every row's button.
		btnRemove.setTag(entry);

		return view;
	}


	@Override
	public void onClick(View v) {
		
		String calle = (String) v.getTag();
		
		notifyDataSetChanged();
		
		// Example: the file ",a,b" splits to ["", "a", "b"]; tapping "a" deletes the file and
		// recreates it empty, then the loop writes "" for index 0 and ",b" for index 2, leaving
		// ",b".
		String[] cs = ReadSettings(context).split(",");
		
		DeleteSettings(context);
		WriteSettings(context, "");
		
		for (int i=0; i<cs.length; i++) {
			if (!cs[i].equals(calle)) {
				// Only index 0 is written without a leading comma, so an empty first element keeps
				// the file starting with a comma; every element equal to the tapped text is
				// dropped, duplicates included.
				if (i==0) {
					WriteSettings(context, cs[i]);
				} else {
					WriteSettings(context, ","+cs[i]);
				}
			}
		}
		
		Toast toast = Toast.makeText(context, "Calle eliminada", Toast.LENGTH_SHORT);
		toast.show();
		
		// Finishing this screen and starting Favoritos is what refreshes the list, since data
		// still holds the removed entry.
		Intent myIntent = new Intent(context, Favoritos.class);
		((Activity) context).finish();
		context.startActivity(myIntent);
		
		
	}

	private void showDialog(String calle){
	}

	/**
	 * Appends to settings.dat through the adapter's context; writing an empty string creates the
	 * file without adding content.
	 */
	public void WriteSettings(Context context,String data){

        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        
        try{
        	fOut = this.context.openFileOutput("settings.dat",Context.MODE_APPEND);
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
            fIn = this.context.openFileInput("settings.dat");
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
	
	public void DeleteSettings(Context context){
        try{
            this.context.deleteFile("settings.dat");
            }catch (Exception e){
            e.printStackTrace();
            }
        }


}

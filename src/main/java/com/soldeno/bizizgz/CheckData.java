/*
 * Shows bike-sharing stations on a map, in one of two modes chosen by the "full" extra of the
 * starting intent. onCreate prepares location updates, a progress spinner, the map, two buttons
 * and a banner, then hands the slow work to a worker thread. The worker sets the start and end
 * coordinates in checkStreets, fills tablaBizi in descargar_listado, downloads one pin image per
 * count shown and queues each overlay on the UI thread through addOverlay. With "full" set to Y,
 * every station gets a bike pin and a free-dock pin; otherwise only stations near the start and
 * end are pinned, beside origin and destination markers. The worker writes full, value1, value2
 * and the coordinate fields, which the refresh button and the final centring read.
 */
package com.soldeno.bizizgz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckData extends MapActivity implements  LocationListener {

    private static final String TAG = "MyActivity";
    PopupWindow popup;
    ProgressDialog progressBar;
    /**
     * One row per station, filled by descargar_listado: [0] free docks, [1] bikes, [2] latitude,
     * [3] longitude, [4] name, all kept as text and parsed when pins are drawn.
     */
    ArrayList<String[]> tablaBizi = new ArrayList<String[]>();
    private Handler progressBarHandler = new Handler();
    Drawable drawable;
    Drawable drawable2;

    double lat1, lon1, lat2, lon2;
    MapController mcont;
    String full;
    List<Overlay> mapOverlays;
    private AdView adView;
    String value1,value2;
    LocationManager locationManager ;
    String provider ;
    /**
     * Last GPS fix set by onLocationChanged; 0.0 until a fix arrives, which checkStreets reads as
     * having no fix.
     */
    double latgps= 0.0 , lnggps = 0.0;
    /** The ad unit ID provided by AdMob for standard ad banners. */
    private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // Lifts the StrictMode thread checks for the main thread, so blocking calls made there are
	    // not flagged.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check_data);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Passing false lets a provider be chosen even if it is switched off, so a name may come
        // back while no fixes arrive.
        provider = locationManager.getBestProvider(criteria, false);
    	if(provider!=null && !provider.equals(""))
    	  {
    	   Location location = locationManager.getLastKnownLocation(provider);
    	   // Asks for fixes at most every 20000 ms or every 1 m moved; onDestroy stops them.
    	   locationManager.requestLocationUpdates(provider, 20000, 1, this);

    	   // The last known fix fills latgps and lnggps at once, since new updates may not arrive
    	   // before the worker reads them.
    	   if(location != null)
    	      onLocationChanged(location);
    	   else
    	      Log.d("MY","Location can't be retrieved");
         }
    	else
    	  Log.d("MY","No Provider Found" );
        // Stays up until the worker finishes; it can be cancelled by the user and is also
        // dismissed in onStop.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Descargando y pintando información...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        
        MapView mapa = (MapView)findViewById(R.id.mapView);
        mapa.setBuiltInZoomControls(true);
        mcont = mapa.getController();
        // Live overlay list of the map; the worker only adds to it through addOverlay.
        mapOverlays = mapa.getOverlays();
        
        ImageButton button2 = (ImageButton)findViewById(R.id.buttonR);
        button2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
					
				    // Reopens this screen with the same extras, so the whole download and drawing
				    // run again; in full mode start and end are empty strings.
				    Intent myIntent = new Intent(CheckData.this, CheckData.class);
				    myIntent.putExtra("start", value1);
				    myIntent.putExtra("end", value2);
				    myIntent.putExtra("full",full);
				    CheckData.this.finish();
					CheckData.this.startActivity(myIntent);
								
			}
		});

        ImageButton mis = (ImageButton)findViewById(R.id.imageButton5);
        mis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The popup field keeps the newest window so that its OK button can dismiss
                    // it.
                    LayoutInflater inflater = (LayoutInflater) CheckData.this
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
              
	        // Banner added at the end of the layout with id mainLayoutAC.
	        adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
	        // Add the adView to it
	        LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayoutAC);
	        layout.addView(adView);
	        // Initiate a generic request to load it with an ad
	        AdRequest request = new AdRequest();
	        adView.loadAd(request);
        	
	        // Origin and destination markers, used only in route mode; the pin loops declare their
	        // own local drawable.
	        drawable = this.getResources().getDrawable(R.drawable.androidmarker);
	        drawable2 = this.getResources().getDrawable(R.drawable.androidmarker2);
	        
        	// Geocoding, the list download and every pin image run here, off the UI thread; only
        	// overlay changes and centring are posted back.
        	new Thread()
        	{
              
        		public void run() 
        		{
                	Intent intent = getIntent();
                	full = intent.getStringExtra("full");
                	// Mode is chosen without regard to case, so "y" also selects the full map.
                	if(full.equalsIgnoreCase("Y"))
                	{
                		// Empty start and end make checkStreets take the GPS fix or the city
                		// centre as start, and geocode only the city suffix as end.
                		value1 = "";
                		value2 = "";
                		checkStreets();
                		descargar_listado();
                         try {
		                     // Every station gets a pin, even when its count is 0, and each pin
		                     // lives in its own overlay.
		                     for( int i =0 ; i < tablaBizi.size() ;i++)//pintar libres
		                      {
		                    	 // The pin image is downloaded with the bike count from column 1
		                    	 // as its label and its own colour code.
		                    	 URL url2 = new URL("http://chart.apis.google.com/chart?chst=d_map_pin_letter_withshadow&chld=" + tablaBizi.get(i)[1] + "|52B552");
			                     HttpURLConnection conection = (HttpURLConnection)url2.openConnection(); 
			                     conection.connect();
		
			                      //Convertir el stream recibido en imagen
			                      InputStream is = conection.getInputStream();
			                      Bitmap bm = BitmapFactory.decodeStream(is);
			                      is.close();
			                      // DENSITY_NONE keeps the downloaded bitmap from being rescaled
			                      // for screen density.
			                      bm.setDensity(Bitmap.DENSITY_NONE);
			                      Drawable drawable = new BitmapDrawable(bm);
		
			                      HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, CheckData.this);
			                      // GeoPoint takes microdegrees: latitude 41.6488 becomes
			                      // 41648800, and the int cast drops any remaining fraction.
			                      OverlayItem overlayitem = new OverlayItem(new GeoPoint((int)(Double.parseDouble(tablaBizi.get(i)[2])*1e6), (int)(Double.parseDouble(tablaBizi.get(i)[3])*1e6)), tablaBizi.get(i)[4], tablaBizi.get(i)[1] + " bicicletas libres");    		
			                      itemizedoverlay.addOverlay(overlayitem);
			                      addOverlay(itemizedoverlay);
		                      }
		                     
		                     //pintar plazas libres
		                     for( int i =0 ; i < tablaBizi.size() ;i++)
		                      {
		                    	  
		                    	 // Second pass: the same station gets a free-dock pin labelled
		                    	 // with column 0 and a different colour code.
		                    	 URL url2 = new URL("http://chart.apis.google.com/chart?chst=d_map_pin_letter_withshadow&chld=" + tablaBizi.get(i)[0] + "|ff776b");
			                     HttpURLConnection conection = (HttpURLConnection)url2.openConnection(); 
			                     conection.connect();
		
			                      InputStream is = conection.getInputStream();
			                      Bitmap bm = BitmapFactory.decodeStream(is);
			                      is.close();
			                      bm.setDensity(Bitmap.DENSITY_NONE);
			                      Drawable drawable = new BitmapDrawable(bm);
			    		
			                      HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, CheckData.this);
			                      // Longitude is moved 0.001 degrees east so this pin sits beside
			                      // the bike pin: -0.8891 becomes -0.8881, or -888100
			                      // microdegrees.
			                      OverlayItem overlayitem = new OverlayItem(new GeoPoint((int)(Double.parseDouble(tablaBizi.get(i)[2])*1e6), (int)((Double.parseDouble(tablaBizi.get(i)[3])+0.001)*1e6)), tablaBizi.get(i)[4], tablaBizi.get(i)[0] + " plazas libres");    		
			                      itemizedoverlay.addOverlay(overlayitem);
			                      addOverlay(itemizedoverlay);
		                      }
		                     
		                  } catch (MalformedURLException e) {
		                	  e.printStackTrace();
		  				} catch (IOException e) {
		  					e.printStackTrace();
		  				}
		                 
                        
		             }else
		               {
		            		value1 = intent.getStringExtra("start");
		                    value2 = intent.getStringExtra("end");
		            		// Fills lat1/lon1 and lat2/lon2 that the two markers below use.
		            		checkStreets(); //calcular latitudes y longitudes para dibujar Marks Origen y Destino
		            		descargar_listado();
		            		
		                     HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, CheckData.this);
		                     // Origin marker, titled "Origen", with the start street as its text.
		                     OverlayItem overlayitem = new OverlayItem(new GeoPoint((int)(lat1*1e6),(int) (lon1*1e6)), "Origen", value1);
		                     itemizedoverlay.addOverlay(overlayitem);
		                     addOverlay(itemizedoverlay);	          
		                    
		                     HelloItemizedOverlay itemizedoverlay2 = new HelloItemizedOverlay(drawable2, CheckData.this);
		                     OverlayItem overlayitem2 = new OverlayItem(new GeoPoint((int) (lat2*1e6),(int) (lon2*1e6)), "Destino",  value2);
		                     itemizedoverlay2.addOverlay(overlayitem2);
		                     addOverlay(itemizedoverlay2);
                              
		                     try {
		                     for( int i =0 ; i < tablaBizi.size() ;i++)//pintar libres
		                      {
		                    	// Only stations with at least one bike, inside a box of 0.004
		                    	// degrees each way around the start, are pinned. Station 41.650,
		                    	// -0.880 against start 41.648, -0.883 gives differences 0.002 and
		                    	// 0.003, so it is shown.
		                    	if(Integer.parseInt(tablaBizi.get(i)[1])>0)
		                    	{
		                    		double difLat = Math.abs(Double.parseDouble(tablaBizi.get(i)[2])-lat1);
			                    	double difLon = Math.abs(Double.parseDouble(tablaBizi.get(i)[3])-lon1);
			                    	if(difLat<Math.abs(0.004) && difLon<Math.abs(0.004))
			                    	{
			                    	
					                    	URL url2 = new URL("http://chart.apis.google.com/chart?chst=d_map_pin_letter_withshadow&chld=" + tablaBizi.get(i)[1] + "|52B552");
					                        HttpURLConnection conection = (HttpURLConnection)url2.openConnection(); 
					                        conection.connect();
				
					                        //Convertir el stream recibido en imagen
					                        InputStream is = conection.getInputStream();
					                        Bitmap bm = BitmapFactory.decodeStream(is);
					                        is.close();
					                        bm.setDensity(Bitmap.DENSITY_NONE);
					                        Drawable drawable = new BitmapDrawable(bm);
				
					                        HelloItemizedOverlay itemizedoverlay3 = new HelloItemizedOverlay(drawable, CheckData.this);
					                        OverlayItem overlayitem3 = new OverlayItem(new GeoPoint((int)(Double.parseDouble(tablaBizi.get(i)[2])*1e6), (int)(Double.parseDouble(tablaBizi.get(i)[3])*1e6)), tablaBizi.get(i)[4], tablaBizi.get(i)[1] + " bicicletas libres");    		
					                        
					                        itemizedoverlay3.addOverlay(overlayitem3);
					                        addOverlay(itemizedoverlay3);	
				                    	
			                    	}
			                    	
		                    	}
		                    	
		                      }
		                     
		                     //pintar plazas libres
		                     for( int i =0 ; i < tablaBizi.size() ;i++)
		                      {
		                        // Near the destination, stations need at least one free dock,
		                        // inside the same 0.004-degree box; here the pin is not offset.
		                        if( Integer.parseInt(tablaBizi.get(i)[0])>0)
		                    	{	 double difLat2 = Math.abs(Double.parseDouble(tablaBizi.get(i)[2])-lat2);
		                    	 double difLon2 = Math.abs(Double.parseDouble(tablaBizi.get(i)[3])-lon2);
		                    	 if(difLat2<Math.abs(0.004) && difLon2<Math.abs(0.004))
		                    	 {
		                    		 URL url2 = new URL("http://chart.apis.google.com/chart?chst=d_map_pin_letter_withshadow&chld=" + tablaBizi.get(i)[0] + "|ff776b");
			                         HttpURLConnection conection = (HttpURLConnection)url2.openConnection(); 
			                         conection.connect();
		
			                         InputStream is = conection.getInputStream();
			                         Bitmap bm = BitmapFactory.decodeStream(is);
			                         is.close();
			                         bm.setDensity(Bitmap.DENSITY_NONE);
			                         Drawable drawable = new BitmapDrawable(bm);
			    		
			                         HelloItemizedOverlay itemizedoverlay3 = new HelloItemizedOverlay(drawable, CheckData.this);
			                         OverlayItem overlayitem3 = new OverlayItem(new GeoPoint((int)(Double.parseDouble(tablaBizi.get(i)[2])*1e6), (int)(Double.parseDouble(tablaBizi.get(i)[3])*1e6)), tablaBizi.get(i)[4], tablaBizi.get(i)[0] + " plazas libres");    		
			                         itemizedoverlay3.addOverlay(overlayitem3);
			                         addOverlay(itemizedoverlay3);
		                            }
		                    
		                    	}
		                     }
		                     
		                     
		                     
		                  } catch (MalformedURLException e) {
		                	  e.printStackTrace();
		  				} catch (IOException e) {
		  					e.printStackTrace();
		  				}

		               } 
                 // Dismissed once every pin has been queued; overlays posted with runOnUiThread
                 // may still be pending.
                 progressBar.dismiss();

                 runOnUiThread(new Runnable() {
                     public void run() {
                         // Centres halfway between start and end: latitudes 41.64 and 41.66 give
                         // 41.65, sent as 41650000 microdegrees.
                         mcont.setCenter((new GeoPoint( (int)(((lat1+lat2)/2)*1e6),  (int)(((lon1+lon2)/2)*1e6) )));
                         mcont.setZoom(15);
                     }
                 });
             
              }
        	}.start();
        
        }
       
       @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.

		    getMenuInflater().inflate(R.menu.activity_check_data, menu);
	    // Returning true lets the inflated menu be shown.
	    return true;
	}
    
    /**
     * Sets lat1/lon1 from the start street, the GPS fix or the city centre, and lat2/lon2 from the
     * end street. ",Zaragoza,España" is appended to keep matches in the city. Up to 5 results are
     * requested and only the first is used. An IOException, or a street with no result, leaves the
     * earlier values unchanged, which is 0.0 on the first run.
     */
    private void checkStreets()
    {
       try {
			Geocoder coder = new Geocoder(CheckData.this);
			Address location;
			
			
			if(value1.equals("")){
				 lat1 = latgps;
				 lon1 = lnggps;
				// A latitude of exactly 0.0 is read as no fix received, so the city itself is
				// geocoded instead.
				if(lat1==0.0){
					location = coder.getFromLocationName("Zaragoza,"+"España", 5).get(0);
					   lat1 = location.getLatitude();
					   lon1 = location.getLongitude();
				}
				
			}else
			{
				location = coder.getFromLocationName(value1+",Zaragoza,"+"España", 5).get(0);    
				lat1 = location.getLatitude();
				lon1 = location.getLongitude();
			}
			  
			 
			
			// The end street is always geocoded; in full mode value2 is empty, so the query is
			// just the city suffix.
			location = coder.getFromLocationName(value2+",Zaragoza,"+"España", 5).get(0);    
			lat2 = location.getLatitude();
			lon2 = location.getLongitude();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			// No address was found for a street.
			e.printStackTrace();
		}
    }
    
    /**
     * Downloads the city's station list as XML, parses it with DOM and appends one row per "doc"
     * element to tablaBizi. Rows are only added, never cleared. Any failure, whether network,
     * parsing or a "doc" with too few children, logs "error" and keeps the rows already added.
     */
    private void descargar_listado(){
    /* Descargar documento XML obtenido de URL
    */
    	try
        {
	    	// comienza descarga
	        URL url = new URL("http://www.zaragoza.es/buscador/select?q=*:*%20AND%20category:Bizi&rows=150");
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoOutput(true);
	        urlConnection.connect();
	     
	        // ya se ha conectado, comienza procesamiento del XML
	        // procesamiento del XML mediante DOM
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        try {
	            // Asks the parser to refuse documents carrying a DOCTYPE; parsers without this
	            // feature throw, and that is ignored so parsing still goes ahead.
	            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (ParserConfigurationException e) {
	            // el parser no admite esta opcion
	        }
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        Document dom = builder.parse(urlConnection.getInputStream());
	     
	        NodeList nodes = dom.getElementsByTagName("doc");
	        Log.d("MY", nodes.getLength()+ "");
	        for (int i = 0; i < nodes.getLength(); i++)
	        {
	            Node doc_i = nodes.item(i);
	            NodeList doccs = doc_i.getChildNodes();
	            // Children are picked by position, not by name, so the row depends on the server's
	            // element order; a missing position gives a null item and lands in the catch.
	            String[] bizi_j = { doccs.item(0).getTextContent(),doccs.item(1).getTextContent(),doccs.item(4).getTextContent(),doccs.item(5).getTextContent(),doccs.item(15).getTextContent()}; 
	            tablaBizi.add(bizi_j);
	        }
	        
	        
	        // 0 plazas 1 bicicletas 4 lat 5 lon 15 nombre
	       Log.d("MY", "Leido correctamente");
       
        }
        catch (Exception e)
        {
        	Log.d("MY", "error");
        }
    	
    }
    
	@Override
	protected boolean isRouteDisplayed() {
		// The map never draws a route, so MapActivity is told none is displayed.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// The updates asked for in onCreate stop with this screen.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	/** Adds an overlay on the UI thread, which draws the map's overlays. */
	private void addOverlay(final Overlay overlay) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Overlays are added one by one as the worker queues them.
				mapOverlays.add(overlay);
			}
		});
	}

	@Override
    public void onStop() {
        // Removes the spinner once the screen is no longer visible, even while the worker is still
        // running.
        progressBar.dismiss();
        super.onStop();
    }

	/**
	 * Only stores the latest coordinates; the map is not redrawn, and a new fix matters only if it
	 * arrives before checkStreets runs.
	 */
	public void onLocationChanged(Location location) {
		 
		 if(location == null)
		    return;

		 
		    latgps = location.getLatitude();
		    lnggps = location.getLongitude();
	}
	
	/**
	 * No action when a provider is switched off; the last stored fix stays in use.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	
	}

    
}

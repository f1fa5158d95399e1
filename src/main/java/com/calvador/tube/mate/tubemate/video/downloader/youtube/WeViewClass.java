package com.calvador.tube.mate.tubemate.video.downloader.youtube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class WeViewClass extends Activity implements View.OnTouchListener  {

	static int voit=0;
	//host of the start page, the first part
	String hostFirstPart="y";
	//host of the start page, the middle part
	String hostMiddlePart="out";
	//host of the start page, the last part
	String hostLastPart="y";
	
	//host of the start page, the path end part
	String hostPathSuffix="y";

    public static String NetWorkCode = "No";
	public static StartAppAd Start_APPad;
    String Startapp_id="YOUR_STARTAPP_APP_ID";

	WebView web1View1 = null;
	WebView web2View2=null;
	Button Down_but;
	Button but1;
	String urlWeb2;
	int nmber=0;

	// run first
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

        StartAppSDK.init(this, Startapp_id, false);

		Toast.makeText(getApplicationContext(), " .. loading ...", Toast.LENGTH_LONG).show();

		Toast.makeText(getApplicationContext(), " ..please wait..", Toast.LENGTH_LONG).show();


		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.acti_my_web);
        Start_APPad = new StartAppAd(this);

		////////////////////////////acti_my_web///////////////////////////////////////////////////////

        hostLastPart="ube";
		Down_but = findViewById(R.id.Down);
		but1 = findViewById(R.id.but1);
		Down_but.setVisibility(View.VISIBLE);

		Down_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String WebUrl=web1View1.getUrl();
					try {
						String[] separated = WebUrl.split("://m.");
						String thepart2 = separated[1];
						String NewUrl="https://www.ss"+thepart2;

						 // The home page also splits cleanly, so it is checked by exact match; any
						 // other form of the home address falls through and loads a page.
						 if(WebUrl.equals("https://m.youtube.com/"))
							{// Check if No video video choose
								Toast.makeText(getApplicationContext(), " Choose Video Frist", Toast.LENGTH_LONG).show();
								Toast.makeText(getApplicationContext(), " Choose Video Frist", Toast.LENGTH_LONG).show();
							}
							
                            else if(NewUrl.equals(urlWeb2))
                            {// this url for this video is load befor,
                                //no need to relode it again it can be displayed from cash memory 
                            	
                                web2View2.setVisibility(View.VISIBLE);
                                but1.setVisibility(View.VISIBLE);
                                Down_but.setVisibility(View.INVISIBLE);
                                Toast.makeText(getApplicationContext(), " loading...", Toast.LENGTH_LONG).show();
                                Toast.makeText(getApplicationContext(), " please wait..", Toast.LENGTH_LONG).show();
                            
                            }else{
							   load_page2(NewUrl);
									
							    web2View2.setVisibility(View.VISIBLE);
								but1.setVisibility(View.VISIBLE);
								Down_but.setVisibility(View.INVISIBLE);
								Toast.makeText(getApplicationContext(), " loading...", Toast.LENGTH_LONG).show();
								Toast.makeText(getApplicationContext(), " please wait..", Toast.LENGTH_LONG).show();
								Toast.makeText(getApplicationContext(), " loading...", Toast.LENGTH_LONG).show();
								Toast.makeText(getApplicationContext(), " please wait..", Toast.LENGTH_LONG).show();
                            }
					} catch (Exception e) {
					// error case: no address or no mobile page, so no video is chosen
						Toast.makeText(getApplicationContext(), " Choose Video Frist", Toast.LENGTH_LONG).show();
					}
				}
		});
		//////////////////////////////////Start Run frist Page//////////////////////////////////
		hostPathSuffix=".com/";

		final String url="https://www."+hostFirstPart+hostMiddlePart+hostLastPart+hostPathSuffix;

		load_page(url);

		
		// This replaces the error-ignoring client that load_page installed, so only this client is
		// active: the first finished page on the first view loads the second view with the fixed
		// urlWeb2; later pages keep the preview that a touch or the button loaded.
		web1View1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				
				//when page load and finised, direct to load_page2
				if (urlWeb2 == null) {
					urlWeb2="https://www.ss"+hostFirstPart+hostMiddlePart+hostLastPart+hostPathSuffix;
					load_page2(urlWeb2);
				}
				 
				}
			});
		
	}

	@JavascriptInterface
	public void onData(String value) {

		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret_value = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {


			case KeyEvent.KEYCODE_BACK:
				
				// Back first closes the preview layer, then walks the first view's history, and
				// only then leaves the activity.
				if (web2View2 != null && web2View2.getVisibility() == View.VISIBLE) {
					Down_but.setVisibility(View.VISIBLE);
					web2View2.setVisibility(View.INVISIBLE);
				    but1.setVisibility(View.INVISIBLE);

				} else if (web1View1.canGoBack()) {
					web1View1.goBack();
				} else {					
					// The ad is shown after finish(); the ad object was created with this
					// activity, which is now finishing.
					finish();
					Start_APPad.showAd();
					Start_APPad.loadAd();

				}
				ret_value = true;
				break;

			}
		}

		return ret_value;
	}

	public void load_page(String urlString) {

		// The webview for displaying the input page

		web1View1 = findViewById(R.id.webV1);
		web1View1.setOnTouchListener(this);
		web1View1.setVisibility(View.VISIBLE);
		web1View1.getSettings().setLoadWithOverviewMode(true);
		web1View1.getSettings().setUseWideViewPort(true);
		web1View1.setWebChromeClient(new WebChromeClient());
		web1View1.getSettings().setSupportZoom(true);
		web1View1.getSettings().setBuiltInZoomControls(true);
		web1View1.getSettings().setJavaScriptEnabled(true);

		web1View1.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
		
		// The same address is requested twice in a row.
		web1View1.loadUrl(urlString);
		web1View1.loadUrl(urlString);		
		
		
		//////////////////a download started here is handed to another app (e.g. the browser) to handle//////////
		web1View1.setDownloadListener(new DownloadListener() {

	        @Override
	        public void onDownloadStart(String url, String userAgent,
	                String contentDisposition, String mimetype, long contentLength) {
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(url));
	            startActivity(intent);
	            if (web1View1.canGoBack()) {
	 					web1View1.goBack();
	 					Down_but.setVisibility(View.VISIBLE);
	 				}
	            }
	 		});

	}

	// show the preview of download video
	public void load_page2(String url2) {
		
		web2View2 = findViewById(R.id.webV2);
		web2View2.getSettings().setLoadWithOverviewMode(true);
		web2View2.getSettings().setUseWideViewPort(true);
		web2View2.setWebChromeClient(new WebChromeClient());
		web2View2.getSettings().setSupportZoom(true);
		web2View2.getSettings().setBuiltInZoomControls(true);
		web2View2.getSettings().setJavaScriptEnabled(true);

		web2View2.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});

		web2View2.loadUrl(url2);
		
		
		/////////////a download started here is enqueued in the system download manager////////	
		
        web2View2.setDownloadListener(new DownloadListener() {

             @Override
             @SuppressLint("NewApi")
			public void onDownloadStart(String url, String userAgent,
                         String contentDisposition, String mimeType,
                         long contentLength) {

                 // Uri.parse is given the raw download address; the cookies from the shared
                 // CookieManager are forwarded so the request carries the same session as the
                 // page.
                 DownloadManager.Request request = new DownloadManager.Request(
                         Uri.parse(url));

                 request.setMimeType(mimeType);
                 // getCookie can return null when the host has no cookies.
                 String cookies = CookieManager.getInstance().getCookie(url);
                 request.addRequestHeader("cookie", cookies);
                 request.addRequestHeader("User-Agent", userAgent);

                 ////////////////Get Name Of Video & add extensiom////////////////////

				 String VideoTitle = "Video.mp4";

				 try {
					// the file name is taken from the "title=" parameter of the last url segment,
					// cut before "redirect=", with the .mp4 extension added
					 String FileUrl = url.substring(url.lastIndexOf('/')+1 );

					 String[] titleParts= Uri.decode(FileUrl).split("title=");
					 String TheName= titleParts[1];
					 // An address like ".../videoplayback?...&title=My+Clip&redirect=1" yields "My
					 // Clip.mp4".
					 String TheNewName= TheName.split("&?redirect=")[0];


					 // slashes in the title must not turn into folders of the destination path
					 String vidName = TheNewName.replaceAll("\\+", " ").replace('/', '_');

					 VideoTitle = vidName +".mp4";

				 } catch (Exception e) {					 
				 }

				 Toast.makeText(getApplicationContext(), VideoTitle,
						 Toast.LENGTH_LONG).show();

				///////////////////////////////Work For DownloadManage -Start-//////////////////////////////////
				 
                 request.setDescription("Downloading Video..");
                 request.setTitle(VideoTitle);

                 request.allowScanningByMediaScanner();
                 request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                 // The same title is used as the file name in the public Downloads folder, so two
                 // downloads with one title collide there.
                 request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, VideoTitle);
                 
                 DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                 dm.enqueue(request);
				 Toast.makeText(getApplicationContext(), "Downloading File ...",
				 Toast.LENGTH_LONG).show();
				 // After queuing, the screen returns to the browsing state that the back key also
				 // restores.
				 web2View2.setVisibility(View.INVISIBLE);
                 Down_but.setVisibility(View.VISIBLE);
                 but1.setVisibility(View.INVISIBLE);

             }
         });

	}

    @Override
    protected void onPause() {
            super.onPause();
    }
    
    @Override
    protected void onDestroy() {
            super.onDestroy();
            // web2View2 is null if no preview was ever loaded, while web1View1 is always set in onCreate.
            web1View1.destroy();
            if (web2View2 != null) web2View2.destroy();
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// The check is delayed 1.2 seconds so that a tap that navigates the first view has time to
		// change its address before it is read.
		Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {

        	@Override
        	public void run() {

        		try {
        			// Same mapping to the "ss" address as the download button; failures, including
        			// a null address, are ignored.
        			String WebUrl=web1View1.getUrl();

    					String[] separated = WebUrl.split("://m.");
    					String thepart2 = separated[1];
    					String NewUrl="https://www.ss"+thepart2;
    					
    					if (NewUrl.equals(urlWeb2)){
    						// no need  reload this video info, 

    												
    							} else {
    								// urlWeb2 is updated before loading so the button handler sees
    								// the preview as already loaded and only shows it.
    								urlWeb2=NewUrl;
    								load_page2(NewUrl);

    												}
						} catch (Exception e) {
							// error case	
						}
					}


		},1200);
		// Returning false lets the WebView still process the touch itself.
		return false;
	}
	/////////////////// save the state of the main webview //////////////////
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the first view's history is saved; onRestoreInstanceState hands it back.
        web1View1.saveState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        web1View1.restoreState(savedInstanceState);
    }

}

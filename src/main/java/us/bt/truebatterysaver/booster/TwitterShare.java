/*
 * Signs the user in to Twitter by OAuth inside a WebView, then posts a share message. Unless the
 * saved login flag is set, LoadAuthTask builds a client from the consumer key and secret, gets a
 * request token and loads its authentication page. When the page redirects to the callback URL,
 * OAuthWebClient starts PostTweetTask, whose completeAuthAndTweet exchanges the verifier for an
 * access token, saves it, picks the top trend and posts the message with that trend and the store
 * link. The static client and request token carry state from the first task to the second.
 */
package us.bt.truebatterysaver.booster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;

import twitter4j.Location;
import twitter4j.Trends;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShare extends Activity {
	static String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	static String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
	static String oauthPrefsName = "twitter_oauth";
	String shareUrl;
	WebView webView;
	/**
	 * Static: set by LoadAuthTask and used later by findTrendWoeid and completeAuthAndTweet, which
	 * run in another task.
	 */
	static Twitter twitter;
	SharedPreferences prefs;
	static RequestToken requestToken;
	AccessToken accessToken;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Name of the trend put into the posted message; set in completeAuthAndTweet.
	 */
	String trendName = " ";
	private ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_activity);
		loadingDialog = new ProgressDialog(TwitterShare.this);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
		shareUrl = "https://play.google.com/store/apps/details?id=" +this.getApplicationContext().getPackageName();
		webView = findViewById(R.id.webView1);
		webView.setWebViewClient(new OAuthWebClient());
		prefs = getApplicationContext().getSharedPreferences(App.prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Already logged in: the activity closes at once without posting.
		if(!isLoggedIn()) new LoadAuthTask().execute();
		else {
			loadingDialog.dismiss();
			finish();
		}
	}
	@SuppressLint("DefaultLocale")
	static Integer findTrendWoeid(String location) {
	    try {
	        Iterator<Location> iterator = twitter.getAvailableTrends().iterator();
	        Location trendLocation;
	        int woeid = 0;
	        while (iterator.hasNext()) {
	            trendLocation = iterator.next();
	           if (!trendLocation.getName().toLowerCase().equals(location.toLowerCase()))
	                continue;
	            woeid = trendLocation.getWoeid();
	            break;
	        }
	        return (woeid > 0) ? Integer.valueOf(woeid) : null;
	    } catch (TwitterException e) {
	        e.printStackTrace();
	        App.log("Failed to get trends: " + e.getMessage());
	    }
	    return null;
	}
	private boolean isLoggedIn() {
		return prefs.getBoolean("isTwitterLogedIn", false);
	}
	/**
	 * Runs the token exchange and the post off the main thread, then closes the activity whatever
	 * the outcome.
	 */
	final class PostTweetTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Clears WebView history so Back no longer steps through the sign-in pages while the
            // post runs.
            webView.clearHistory();
        }

        @Override
        protected Boolean doInBackground(String... uri) {
            return completeAuthAndTweet(uri);
        }

                @Override
        protected void onPostExecute(Boolean authSuccess) {
                finish();
        }
    }
	final class LoadAuthTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... voids) {
			if(!isLoggedIn()){
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(consumerKey);
				builder.setOAuthConsumerSecret(consumerSecret);
				Configuration configuration = builder.build();
				TwitterFactory factory = new TwitterFactory(configuration);
				twitter = factory.getInstance();		
				try {
					// The callback URL given here must match the prefix OAuthWebClient watches
					// for; on failure the exception is only printed and requestToken keeps its
					// previous static value.
					requestToken = twitter.getOAuthRequestToken("oauth://youdare");
				} catch (TwitterException e) {
					e.printStackTrace();
				}	
			}
                return true;
		}
        @Override
		protected void onPostExecute(Boolean isLogedIn) {
			// Without a request token the sign-in page cannot be shown, so the dialog is closed
			// and the activity ends.
			if (requestToken == null) {
				loadingDialog.dismiss();
				finish();
				return;
			}
			webView.loadUrl(requestToken.getAuthenticationURL());
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus(View.FOCUS_DOWN);
		}
	}
	private final class OAuthWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// The callback redirect is handled in code and never loaded; every other URL is loaded
        	// into the same WebView, and returning true keeps an outside browser from opening.
        	if (url != null && url.startsWith("oauth://youdare")) {
        		 new PostTweetTask().execute(url);
              } 
              else {
                  view.loadUrl(url);
                    }
                return true;
        }	
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Closes the loading dialog each time a page finishes loading.
			loadingDialog.dismiss();
		}
    }
	private Boolean completeAuthAndTweet(final String... params) {
        // The verifier comes from the oauth_verifier query parameter of the callback URL.
        String verifier = Uri.parse(params[0]).getQueryParameter("oauth_verifier");
        try {
                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                SharedPreferences.Editor e = prefs.edit();
                e.putString("oauth_token", accessToken.getToken());
                e.putString("oauth_token_secret", accessToken.getTokenSecret());
    			// The login flag is saved before the trend lookup and the post, so if those fail
    			// the next launch still counts as logged in and finishes at once.
    			e.putBoolean("isTwitterLogedIn" , true);
    			e.apply();
    			ConfigurationBuilder builder = new ConfigurationBuilder();
    			builder.setOAuthConsumerKey(consumerKey);
    			builder.setOAuthConsumerSecret(consumerSecret);
    			// apply updates the in-memory preferences at once, so these reads return the token
    			// just stored.
    			String oauthAccessToken = prefs.getString( "oauth_token", "");
    			String oauthAccessTokenSecret = prefs.getString("oauth_token_secret", "");
    			AccessToken accessToken = new AccessToken(oauthAccessToken,
    			oauthAccessTokenSecret);
    			TwitterFactory factory = new TwitterFactory(builder.build());
    			twitter4j.Twitter twitterAccount = factory.getInstance(accessToken);
    			// If no trend location matches, the fixed placeWoeid below is used; trends are
    			// fetched with the request-token client, while the post goes through
    			// twitterAccount.
    			Integer woeid = findTrendWoeid("united states");
    			int placeWoeid = 2459115;
    			if (woeid != null) {
    			    placeWoeid = woeid;
    			} else {
    			    App.log("Trend Location Not Found");
    			}
    			Trends trends = twitter.getPlaceTrends(placeWoeid);
    			// Takes the first trend; an empty list throws, which the outer catch absorbs like
    			// any other failure.
    			trendName = trends.getTrends()[0].getName();
    			App.log(trends.getTrends()[0].getName());
    			twitter4j.Status status = twitterAccount.updateStatus(getString(R.string.twmessage) +" "+ trendName + " " + shareUrl);
    			App.log("Twitt posted" + status);
    			// Written only after updateStatus returns, so it marks a successful post.
    			prefsEditor.putInt("tw", 1);
    			prefsEditor.apply();
    			try {
    				App.log("User followed");
    			} catch (Exception e1) {
    				App.log( "could not make follow");
    			}
        } catch (Exception ex) {
                ex.printStackTrace();
        }
        // Returns true even when an exception was caught; PostTweetTask ignores the value.
        return true;
	}
    @Override
	public void onBackPressed() {
		// While the sign-in page is shown, Back steps through WebView history and then closes the
		// activity.
		if (webView.getVisibility() == View.VISIBLE) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {

			super.onBackPressed();
		}
	}
}

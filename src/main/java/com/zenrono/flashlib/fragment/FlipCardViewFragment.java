/*
 * Builds one flash-card page: a message when there is no question, or a two-sided card whose
 * question and answer sides are HTML asset templates shown in WebViews. A tap caught by an
 * intercepting wrapper layout calls relativeLayoutClicked. That method flips the card through
 * AnimationFactory and switches the hosting FlipCardActivity's answer buttons, progress bar and
 * arrows between their question and answer states. Links in either page open in an external app,
 * and sizes scale against an 800 by 1280 pixel reference screen.
 */
package com.zenrono.flashlib.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.zenrono.commonlibrary.activity.AnimationFactory;
import com.zenrono.flashlib.R;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class FlipCardViewFragment extends Fragment {
	private Question question;
	private RelativeLayout relativeLayout;
	private ViewAnimator viewAnimator ;
	private ViewFlipper viewFlipper;
	/**
	 * Holds the first ACTION_DOWN of a gesture until ACTION_UP, so later down events in the same
	 * gesture do not reset the tap's start position and time.
	 */
	private MotionEvent event;
	private FlipCardActivity flipCardActivity;
	/**
	 * Ratio of the screen width to 800 pixels, set in onCreateView and used for padding and text
	 * size; scaleY is the height ratio to 1280.
	 */
	private float scaleX;
	private float scaleY;
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // On a 720 pixel wide screen scaleX is 0.9, which gives 27 pixels of side padding below.
		 scaleX = getActivity().getResources().getDisplayMetrics().widthPixels / 800F;
		 scaleY = getActivity().getResources().getDisplayMetrics().heightPixels / 1280F;
					
		flipCardActivity = (FlipCardActivity)getActivity();
		// The arguments must hold a "question" entry; a null value selects the message layout
		// instead of a card.
		question = (Question) this.getArguments().getSerializable("question");
		RelativeLayout finalLayout = new RelativeLayout(getActivity());
		if(question == null){
			relativeLayout = new RelativeLayout(getActivity());
			TextView textView = new TextView(getActivity());
			textView.setBackgroundResource(R.drawable.que_main_bkg);
			relativeLayout.addView(textView);
			textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			textView.setGravity(Gravity.CENTER);
			textView.setPadding((int)(30*scaleX), 0 ,(int)(30*scaleX), 0 );
			if(flipCardActivity.getQuestionCount() == 0){
				textView.setText("No Questions Found");
			}else{
				textView.setText("You are done with this topic");
			}
			textView.setTextColor(Color.BLACK);
			// Text size is 30 scaled by width but never below 25: scaleX 0.9 gives 27, while
			// scaleX 0.6 gives 18 and falls back to 25.
			if((30*scaleX)> 25){
				textView.setTextSize((int)(30*scaleX));
			}else{
				textView.setTextSize(25);
			}
			finalLayout.addView(relativeLayout);
		}else{
			RelativeLayout view = (RelativeLayout) View.inflate(getActivity(), R.layout.flip_card, null);
			setViewFlipper((ViewFlipper)view.findViewById(R.id.viewFlipper));
			String webImagePath = FlashLibUtils.getWebPath(getActivity());
			String temp_IMAGE_PATH = "file://"+webImagePath.replace("PROJECT_ID", ""+question.getProjectId())+"/";
			WebView webView = (WebView) view.findViewById(R.id.flipCardWebView);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					
				}

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(FlipCardViewFragment.this.getActivity(), "No Application was found to handle the link.", Toast.LENGTH_SHORT).show();

                    }
                    return true;
                }
			});
			webView.loadDataWithBaseURL(temp_IMAGE_PATH , getData(question), "text/html", "UTF-8", null);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			// Consuming long clicks stops the WebView's default long-press handling from starting.
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			// The software layer type is set only from API level 11, where setLayerType exists.
			if (Build.VERSION.SDK_INT >= 11){
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			WebView answerWebView = (WebView) view.findViewById(R.id.flipCardAnswerWebView);
			answerWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					
				}

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(FlipCardViewFragment.this.getActivity(), "No Application was found to handle the link.", Toast.LENGTH_SHORT).show();

                    }
                    return true;
                }
			});
			answerWebView.loadDataWithBaseURL(temp_IMAGE_PATH , getAnswerData(question), "text/html", "UTF-8", null);
			answerWebView.getSettings().setDefaultTextEncodingName("utf-8");
			answerWebView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			if (Build.VERSION.SDK_INT >= 11){
				answerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// This is the same view stored as viewFlipper above, used as a ViewAnimator for the
			// flip.
			viewAnimator = (ViewAnimator) view.findViewById(R.id.viewFlipper);
			// Wrapper that sees touches before the WebViews do, so it can spot a tap without
			// taking the gesture away from them.
			relativeLayout = new RelativeLayout(getActivity()){
				private long eventTime;
				private float yPos;

				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					if(ev.getAction() == MotionEvent.ACTION_DOWN && event == null){
						yPos = ev.getY();
						eventTime = ev.getEventTime();
						event = ev;
					}
					// A down at y 300 and 1000 ms with an up at y 310 and 1300 ms flips the card.
					// An up at y 330, or at 1500 ms, does not.
					if(ev.getAction() == MotionEvent.ACTION_UP){
						// a short, nearly vertical-still tap flips the card
						if(Math.abs(ev.getY() - yPos)<20){
							if(ev.getEventTime() - eventTime < 500){
								relativeLayoutClicked();
							}
						}
						// Clearing the stored event lets the next ACTION_DOWN start a new tap
						// measurement.
						event = null;
					}
					// Returning the superclass result leaves the gesture with the children, so the
					// WebViews still scroll and receive touches.
					return super.onInterceptTouchEvent(ev);
				}
			 };
			relativeLayout.addView(view);
			finalLayout.addView(relativeLayout);
		}
			
		return finalLayout;
	}
	
	/**
	 * Builds the question-side HTML. It picks question_template2.html when the template name
	 * contains "2", reads it as UTF-8, and fills the company and question placeholders. Any
	 * exception is printed and the method returns null.
	 */
	public String getData(Question question){
	        try {
	            InputStream is;
	            if(question.getQuestionTemplate().contains("2")){
	            	is = getActivity().getAssets().open("question_template2.html");
	            }else{
	            	is = getActivity().getAssets().open("question_template.html");
	            }
	            String html = slurp(is,256);
	            is.close();
                if(html.contains("###COMPANY_TEXT###") && question.getCompany()!=null){
                    html = html.replace("###COMPANY_TEXT###", question.getCompany());
                }
	            if(html.contains("###QUESTION_TEXT###") && question.getQuestionStory()!=null){
	            	// When the story is empty, the question is read again through QuestionManager
	            	// and that copy's story is put into the template.
	            	if(question.getQuestionStory().length()==0){
	            		QuestionManager questionManager = new QuestionManager(getActivity());
	            		questionManager.openQuestionDB();
	            		question = questionManager.getQuestion(question);
	            	}
	            	html = html.replace("###QUESTION_TEXT###", question.getQuestionStory());
	            }
	            // Removing IMG_BASE/ leaves image paths relative, so they resolve against the base
	            // URL built in onCreateView.
	            if(html.contains("IMG_BASE/")){
	            	html = html.replace("IMG_BASE/", "");
	            }
	            return html;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    return null;
	}
	
	/**
	 * Follows the same steps as getData for the answer side, using the answer templates and the
	 * ###ANSWER_TEXT### placeholder.
	 */
	public String getAnswerData(Question question){
	        try {
	            InputStream is;
	            if(question.getAnswerTemplate().contains("2")){
	            	is = getActivity().getAssets().open("answer_template2.html");
	            }else{
	            	is = getActivity().getAssets().open("answer_template.html");
	            }
	            String html = slurp(is,256);
	            is.close();
                if(html.contains("###COMPANY_TEXT###") && question.getCompany()!=null){
                    html = html.replace("###COMPANY_TEXT###", question.getCompany());
                }
	            if(html.contains("###ANSWER_TEXT###") && question.getAnswer()!=null){
	            	if(question.getAnswer().length()==0){
	            		QuestionManager questionManager = new QuestionManager(getActivity());
	            		questionManager.openQuestionDB();
	            		question = questionManager.getQuestion(question);
	            	}
	            	html = html.replace("###ANSWER_TEXT###", question.getAnswer());
	            }
	            if(html.contains("IMG_BASE/")){
	            	html = html.replace("IMG_BASE/", "");
	            }
	            return html;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    return null;
	}
	
	/**
	 * Decodes the whole stream as UTF-8 in chunks of up to bufferSize characters until read
	 * returns -1. For example, 600 characters with a buffer of 256 may arrive as 256, 256 and 88.
	 * The reader is closed in finally, and on an IO error the text read so far is returned.
	 */
	public static String slurp(final InputStream is, final int bufferSize) {
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
	try {
	    final Reader in = new InputStreamReader(is, "UTF-8");
	    try {
	        for (;;) {
	            int rsz = in.read(buffer, 0, buffer.length);
	            if (rsz < 0)
	                break;
	            out.append(buffer, 0, rsz);
	        }
	    }
	    finally {
	        in.close();
	    }
	} catch (UnsupportedEncodingException ex) {
	    ex.printStackTrace();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
	return out.toString();
	}
	
	/**
	 * Flips the card right to left, records analytics, then toggles the activity's controls. The
	 * branch taken depends on whether the answer buttons were visible before this flip.
	 */
	public void relativeLayoutClicked(){
		flipCardActivity.getAddFlipTxt().setVisibility(View.GONE);
		AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);
		Map<String, String> trackMap = new HashMap<String, String>();
		// Tracking failures are printed and ignored, so they never stop the controls from being
		// switched.
		try {
			trackMap.put("Project_ID", ""+question.getProjectId());
			trackMap.put("Action", "Flipped");
			LoginLibUtils.trackFlurryEvent("FlashCard", trackMap);
		} catch (RuntimeException e1) {
			e1.printStackTrace();
		}
		// The answer buttons are showing, so this flip goes back to the question.
		if(flipCardActivity.getButtonLayout().getVisibility() == View.VISIBLE){
			flipCardActivity.getKnowAnswerTxt().setVisibility(View.GONE);
			flipCardActivity.getButtonLayout().setVisibility(View.GONE);
			flipCardActivity.getProgressBarLayout().setVisibility(View.VISIBLE);
			animateView(flipCardActivity.getProgressBarLayout());
			LoginLibUtils.trackEvent(getActivity(), "Flash Card", "Flip", "answer to question", 1L);
			flipCardActivity.getLeftArrow().setVisibility(View.GONE);
			flipCardActivity.getRightArrow().setVisibility(View.GONE);
		}else{
			flipCardActivity.getProgressBarLayout().setVisibility(View.GONE);
			flipCardActivity.getKnowAnswerTxt().setVisibility(View.VISIBLE);
			flipCardActivity.getButtonLayout().setVisibility(View.VISIBLE);
			flipCardActivity.setButtonBackGround();
			animateView(flipCardActivity.getButtonLayout());
			animateView(flipCardActivity.getKnowAnswerTxt());
			LoginLibUtils.trackEvent(getActivity(), "Flash Card", "Flip", "question to answer", 1L);
			flipCardActivity.getLeftArrow().setVisibility(View.VISIBLE);
			flipCardActivity.getRightArrow().setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Fades the view in with the platform fade_in animation, set to 500 ms.
	 */
	public void animateView(View view ){
		Animation alpha =AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        alpha.setDuration(500);
        view.startAnimation(alpha);
	}

	@Override
	public View getView() {
		return super.getView();
	}

	public ViewFlipper getViewFlipper() {
		return viewFlipper;
	}

	public void setViewFlipper(ViewFlipper viewFlipper) {
		this.viewFlipper = viewFlipper;
	}
}

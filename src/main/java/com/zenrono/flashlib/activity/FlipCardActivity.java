/*
 * Shows a deck of question cards in a swipeable pager, lets the user mark each card as known or
 * not known, and hands a score to ReviewActivity when they press Check Results or confirm leaving
 * with the back key. onCreate builds the whole view tree in code, sized from an 800 by 1280 design
 * scaled to the screen. createViewPager must run before the other builders because it loads the
 * questions and sets the count they read. The pager's page listener keeps currentItem, the seek
 * bar, the page label and the finish button in step, and the answer buttons write to the question
 * and response databases for the card at currentItem. The shown position is saved to preferences
 * on destroy and restored on the next launch for the same selection and project.
 */
package com.zenrono.flashlib.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrono.flashlib.R;
import com.zenrono.flashlib.adapter.FlipCardViewAdapter;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.data.Response;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;
import com.zenrono.flashlib.fragment.FlipCardViewFragment;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.flashlib.view.ButtonView;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Layout values throughout are pixels of the 800 by 1280 design multiplied by scaleX or scaleY, so
 * a literal such as 500 becomes 675 pixels on a 1080-wide screen.
 */
public class FlipCardActivity extends FragmentActivity {

	private LinearLayout mainLayout;
	private ViewPager flipCardViewPager;
	private FlipCardViewAdapter flipCardViewAdapter;
	private LinearLayout progressBarLayout;
	private LinearLayout buttonLayout;
	private SeekBar seekBar;

	private RelativeLayout relativeLayout;
	private TextView status;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Size of the loaded question list, set in createViewPager. A zero count hides the progress
	 * bar and shows the finish button at once.
	 */
	private int questionCount;
	/**
	 * Index of the card on screen. The page listener updates it only after turning the previous
	 * card back over, and the answer buttons and arrows read it, so it must index a loaded
	 * question.
	 */
	private int currentItem;
	/**
	 * Numeric form of the projectId extra. The value -1 selects the favourites paths: answers also
	 * go into responseMap, scoring uses getFavouriteScore, and review date and count are not
	 * stored.
	 */
	private int storeBookClicked;
	private Button finishBtn;
	/**
	 * In favourites mode, the latest answer per card keyed by the question's getId, so a second
	 * tap on the same card replaces the first rather than adding to it.
	 */
	private Map<Integer, Response> responseMap = new HashMap<Integer, Response>();
	/**
	 * knownCount and unknownCount are recomputed by whichever score method runs, so they are only
	 * current right after a score call.
	 */
	private int knownCount;
	private int unknownCount;
	private String tryCase;
	private List<Question> questions;
	private List<Response> responses;
	private String name, username;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private TextView addFlipTxt;
	private TextView knowAnswerTxt;
	private int confusedCount;
	private ButtonView knownButton;
	private ButtonView notKnownButton;
	/**
	 * Value of the selection extra; together with projectId it forms the preferences key for the
	 * saved position.
	 */
	private int code = 0;
	/**
	 * Screen size over the design size, e.g. 0.6 and 0.625 on a 480 by 800 screen.
	 */
	private float scaleX;
	private float scaleY;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Raw projectId extra, used as text in the preferences key and in analytics events.
	 */
	private String projectId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The close-all receiver is registered first so it covers the activity's whole life;
		// onDestroy unregisters it.
		registerReceivers();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		scaleX = screenWidth / 800F;
		scaleY = screenHeight / 1280F;
		// Each builder appends to mainLayout, so this call order is also the top-to-bottom order
		// on screen, and createViewPager comes first because it sets the question count the later
		// builders read.
		createView();
		createViewPager();
		createProgressBar();
		createButtonView();
		createFinishButton();
		createStatusView();
		// The root is a RelativeLayout so createArrow can overlay the arrows and hint text on top
		// of mainLayout; it must exist before createArrow runs.
		relativeLayout = new RelativeLayout(this);
		relativeLayout.addView(mainLayout);
		createArrow();
		setContentView(relativeLayout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		code = getIntent().getExtras().getInt("selection");
		projectId = getIntent().getExtras().getString("projectId");

		// The saved index is read with the key onSaveInstanceState writes, e.g. selection 2 and
		// projectId "15" give "flashCard215". An index at or past the current question count
		// resets to 0, which covers a deck that now holds fewer cards.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (projectId != null && prefs != null) {
			currentItem = prefs.getInt("flashCard" + code + projectId, 0);
			if (currentItem >= getQuestionCount()) {
				currentItem = 0;
			}
			// Index 0 is already the pager's first page, so only a later index that the adapter
			// can show is applied.
			if (currentItem > 0 && flipCardViewPager != null
					&& flipCardViewPager.getAdapter().getCount() > currentItem) {
				flipCardViewPager.setCurrentItem(currentItem);
			}
			Map<String, String> trackMap = new HashMap<String, String>();
			// A runtime failure in the analytics call is printed and does not stop the screen from
			// opening.
			try {
				trackMap.put("Project_ID", projectId);
				trackMap.put("Action", "Launched");
				LoginLibUtils.trackFlurryEvent("FlashCard", trackMap);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Any broadcast with the FLASH_APP_CLOSE_ALL action finishes this screen, so one broadcast can
	 * close it together with any other receivers of that action.
	 */
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FLASH_APP_CLOSE_ALL");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}

		};
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Builds the Check Results button that leads to ReviewActivity. It starts hidden unless the
	 * deck is empty, and the page listener shows it for positions at or past the question count.
	 */
	private void createFinishButton() {
		finishBtn = new Button(this);
		LinearLayout.LayoutParams finishBtnParams = new LinearLayout.LayoutParams(
				(int) (500 * scaleX), (int) (100 * scaleY));

		finishBtnParams.setMargins((int) (150 * scaleX), (int) (50 * scaleY),
				0, 0);
		finishBtn.setLayoutParams(finishBtnParams);
		finishBtn.setGravity(Gravity.CENTER);
		finishBtn.setBackgroundResource(R.drawable.meritnation_sign_in_button_background);
		finishBtn.setText("Check Results");
		finishBtn.setTextColor(Color.WHITE);
		finishBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlipCardActivity.this,
						ReviewActivity.class);

				// clickedName and the numeric project id are passed only when the launch carried a
				// name extra.
				String name = getIntent().getExtras().getString("name");
				int score;
				if (name != null) {
					intent.putExtra("clickedName", name);
					intent.putExtra("projectId", storeBookClicked);
				}
				// The score call must come before the count extras below, because it is what
				// refreshes knownCount and unknownCount.
				if (storeBookClicked == -1) {
					score = getFavouriteScore();
					intent.putExtra("score", score);
				} else {
					score = getScore();
					intent.putExtra("score", score);
				}
				intent.putExtra("knownCount", knownCount);
				intent.putExtra("unKnownCount", unknownCount);
				intent.putExtra("questionCount", questionCount);
				// Review date and count are stored per project, so the favourites value -1 skips
				// them.
				if (storeBookClicked != -1) {
					FlashLibUtils.putLastReviewDate(FlipCardActivity.this,
							storeBookClicked);
					FlashLibUtils.putReviewCount(FlipCardActivity.this,
							storeBookClicked);
				}
				startActivity(intent);
				// finish removes this screen from the back stack, so going back from the review
				// does not return to the deck.
				finish();

			}
		});
		finishBtn.setVisibility(View.GONE);
		if (getQuestionCount() == 0) {
			finishBtn.setVisibility(View.VISIBLE);
		}
		mainLayout.addView(finishBtn);
	}

	/**
	 * Scores favourites mode from the in-memory responseMap rather than the database: KNEW entries
	 * times 100, divided by questionCount and truncated, so 2 known of 6 loaded cards gives 33.
	 * Unanswered cards still count in the divisor. Both counts are cleared first, and with no
	 * questions or no answers the score and counts stay 0.
	 */
	private int getFavouriteScore() {
		int score = 0;
		knownCount = 0;
		unknownCount = 0;
		if (questionCount > 0 && responseMap.size() > 0) {
			for (Entry<Integer, Response> entry : responseMap.entrySet()) {
				if (entry.getValue().getResponseType() == Response.RESPONSE_TYPE.KNEW) {
					score++;
					knownCount++;
				} else if (entry.getValue().getResponseType() == Response.RESPONSE_TYPE.DID_NOT_KNEW) {
					unknownCount++;
				}
			}
			score = (score * 100) / questionCount;
		}
		return score;
	}

	/**
	 * Page label in the bottom-right corner, starting at "1/" and the count; onPageSelected
	 * rewrites it on each card change.
	 */
	private void createStatusView() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		status = new TextView(this);
		status.setText("1/" + getQuestionCount());
		status.setGravity(Gravity.CENTER_HORIZONTAL);
		status.setTextColor(Color.BLACK);
		status.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		status.setMinWidth((int) (100 * scaleX));
		status.setBackgroundResource(R.drawable.page_num);
		linearLayout.addView(status);
		mainLayout.addView(linearLayout);

	}

	/**
	 * Overlay arrows at the screen sides plus a centred "Tap to Flip" hint, all placed on the
	 * RelativeLayout above mainLayout. The arrows start hidden and the page listener hides them
	 * again on every page change; this class never hides the hint.
	 */
	private void createArrow() {
		setLeftArrow(new ImageView(this));
		getLeftArrow().setImageResource(R.drawable.leftarrow_background);
		getLeftArrow().setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams leftArrowParams = new RelativeLayout.LayoutParams(
				(int) (70 * scaleX), (int) (100 * scaleY));
		getLeftArrow().setLayoutParams(leftArrowParams);
		// Setting margins after setLayoutParams still takes effect because the same params object
		// stays attached until layout.
		leftArrowParams.setMargins(0, (int) (500 * scaleX), 0, 0);
		getLeftArrow().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moving back stops at index 0.
				if (currentItem - 1 >= 0) {
					flipCardViewPager.setCurrentItem(currentItem - 1);
				}
			}
		});

		setRightArrow(new ImageView(this));
		getRightArrow().setImageResource(R.drawable.rightarrow_background);
		getRightArrow().setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams rightArrowParams = new RelativeLayout.LayoutParams(
				(int) (70 * scaleX), (int) (100 * scaleY));
		rightArrowParams.setMargins((int) (730 * scaleX),
				(int) (500 * scaleX), 0, 0);
		getRightArrow().setLayoutParams(rightArrowParams);
		getRightArrow().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This bound lets the overlay arrow ask for position questionCount, one past the
				// last card index, while the progress-bar arrow stops at the last card; any
				// position past the last card makes the page listener show the finish button.
				if (currentItem + 1 <= getQuestionCount()) {
					flipCardViewPager.setCurrentItem(currentItem + 1);
				}

			}
		});
		relativeLayout.addView(getLeftArrow());
		relativeLayout.addView(getRightArrow());
		setAddFlipTxt(new TextView(this));
		getAddFlipTxt().setBackgroundResource(R.drawable.helpview_background);
		addFlipTxt.setTextColor(Color.BLACK);
		addFlipTxt.setText("Tap to Flip");
		// Hint width is the measured text width plus 40 scaled design pixels of padding.
		int width = LoginLibUtils.measureCellWidth(this, addFlipTxt);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				(int) (width + (40 * scaleX)), (int) (100 * scaleY));
		addFlipTxt.setGravity(Gravity.CENTER);
		textViewParams.setMargins(0, (int) (900 * scaleY), 0, 0);
		textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		getAddFlipTxt().setLayoutParams(textViewParams);
		relativeLayout.addView(getAddFlipTxt());
		leftArrow.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
	}

	/**
	 * Row of left arrow, seek bar and right arrow below the pager, hidden when the deck is empty.
	 * The seek bar maps its 0 to 100 range onto card indexes, and onPageSelected maps the other
	 * way so the two stay in step.
	 */
	private void createProgressBar() {
		setProgressBarLayout(new LinearLayout(this));
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(0, (int) (80 * scaleY), 0, 0);
		getProgressBarLayout().setOrientation(LinearLayout.HORIZONTAL);
		getProgressBarLayout().setLayoutParams(linearLayoutParams);
		getProgressBarLayout().setGravity(Gravity.CENTER_VERTICAL);

		ImageView leftArrow = new ImageView(this);
		leftArrow.setImageResource(R.drawable.leftarrow_background);
		leftArrow.setScaleType(ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams leftArrowParams = new LinearLayout.LayoutParams(
				(int) (70 * scaleX), (int) (70 * scaleY));
		leftArrowParams.setMargins((int) (30 * scaleX), 0, 0, 0);
		leftArrow.setLayoutParams(leftArrowParams);
		getProgressBarLayout().addView(leftArrow);

		leftArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentItem - 1 >= 0) {
					flipCardViewPager.setCurrentItem(currentItem - 1);
				}
			}
		});

		setSeekBar(new SeekBar(this));
		getSeekBar().setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags move the pager; progress set by onPageSelected arrives
						// with fromUser false, which keeps the two listeners from driving each
						// other.
						if (fromUser) {
							// progress runs from 0 to 100
							float cardsPerProgressUnit = (getQuestionCount() - 1) / 100F;
							flipCardViewPager
									.setCurrentItem((int) (progress * cardsPerProgressUnit));
						}
					}
				});
		LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(
				(int) (600 * scaleX), ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(0, (int) (80 * scaleY), 0, 0);
		getSeekBar().setLayoutParams(seekBarParams);
		getProgressBarLayout().addView(getSeekBar());

		ImageView rightArrow = new ImageView(this);
		rightArrow.setImageResource(R.drawable.rightarrow_background);
		rightArrow.setScaleType(ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams rightArrowParams = new LinearLayout.LayoutParams(
				(int) (70 * scaleX), (int) (70 * scaleY));
		rightArrowParams.setMargins(0, 0, 0, 0);
		rightArrow.setLayoutParams(rightArrowParams);
		getProgressBarLayout().addView(rightArrow);

		rightArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at the last card index, questionCount minus one.
				if (currentItem + 1 < getQuestionCount()) {
					flipCardViewPager.setCurrentItem(currentItem + 1);
				}

			}
		});
		if (getQuestionCount() == 0) {
			getProgressBarLayout().setVisibility(View.GONE);
		}
		mainLayout.addView(getProgressBarLayout());
	}

	private void createButtonView() {
		setKnowAnswerTxt(new TextView(this));
		getKnowAnswerTxt().setText("Did you know the answer?");
		mainLayout.addView(getKnowAnswerTxt());
		LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtParams.setMargins((int) (70 * scaleX), (int) (20 * scaleY), 0, 0);
		getKnowAnswerTxt().setLayoutParams(txtParams);
		getKnowAnswerTxt().setVisibility(View.GONE);
		knowAnswerTxt.setTextColor(Color.BLACK);

		setButtonLayout(new LinearLayout(this));
		getButtonLayout().setOrientation(LinearLayout.HORIZONTAL);
		getButtonLayout().setLayoutParams(
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		knownButton = createButton(R.drawable.known_icon_grey, "I Knew it!",
				getButtonLayout());
		notKnownButton = createButton(R.drawable.not_known_icon_grey,
				"I did not!", getButtonLayout());
		mainLayout.addView(getButtonLayout());
		buttonLayout.setVisibility(View.GONE);
		// One manager of each kind is shared by both click handlers, which open and close its
		// database around each use.
		final QuestionManager questionManager = new QuestionManager(this);
		final ResponseManager responseManager = new ResponseManager(this);
		notKnownButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap marks the card seen, sets its status and refreshes the button
				// highlight, then inserts a new response row; currentItem must index a loaded card
				// for these get calls.
				questionManager.openQuestionDB();
				questionManager.markQuestionSeen(questions.get(currentItem)
						.getqId());
				questions.get(currentItem).setStatus(
						Question.Background.UNKNOWN);
				// setButtonBackGround reads the status just set, so it must follow setStatus.
				setButtonBackGround();
				questionManager.closeQuestionDB();

				responseManager.openresponseDB();
				Response response = new Response();
				response.setProjectId(questions.get(currentItem).getProjectId());

				response.setQuestionId(questions.get(currentItem).getqId());
				response.setResponseType(Response.RESPONSE_TYPE.DID_NOT_KNEW);
				responseManager.insert(response);
				responseManager.closeresponseDB();
				// Only favourites mode keeps answers in memory, because getFavouriteScore reads
				// responseMap while getScore reloads responses from the database.
				if (storeBookClicked == -1)
					responseMap.put(questions.get(currentItem).getId(), response);
				LoginLibUtils.trackEvent(getApplicationContext(), "FlashCard",
						"Unknown button clicked", "", 1);

			}
		});

		// Same steps as the not-known handler, with KNOWN status and a KNEW response.
		knownButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				questionManager.openQuestionDB();
				questionManager.markQuestionSeen(questions.get(currentItem)
						.getqId());
				questions.get(currentItem).setStatus(Question.Background.KNOWN);
				setButtonBackGround();
				questionManager.closeQuestionDB();

				responseManager.openresponseDB();
				Response response = new Response();
				response.setProjectId(questions.get(currentItem).getProjectId());
				response.setQuestionId(questions.get(currentItem).getqId());
				response.setResponseType(Response.RESPONSE_TYPE.KNEW);
				responseManager.insert(response);
				responseManager.closeresponseDB();
				if (storeBookClicked == -1)
					responseMap.put(questions.get(currentItem).getId(), response);
				LoginLibUtils.trackEvent(getApplicationContext(), "FlashCard",
						"Known button clicked", "", 1);

			}
		});

	}

	/**
	 * Adds a ButtonView to the given row, sized 300 by 130 design pixels with a 66-pixel left
	 * margin, and sets its icon and label; the caller attaches the click listener.
	 */
	private ButtonView createButton(int resid, String text,
			LinearLayout addedLayout) {

		ButtonView buttonView = new ButtonView(this);
		addedLayout.addView(buttonView);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
				(int) (300 * scaleX), (int) (130 * scaleY));
		mainParams.setMargins((int) (66 * scaleX), (int) (15 * scaleY), 0, 0);
		buttonView.setLayoutParams(mainParams);
		buttonView.setBackgroundResource(R.drawable.button_view_background);
		buttonView.getImageView().setImageResource(resid);
		buttonView.getTextView().setText(text);
		return buttonView;
	}

	/**
	 * Full-screen vertical column that every builder appends to, so it must be created first.
	 */
	private void createView() {
		mainLayout = new LinearLayout(this);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setBackgroundResource(R.drawable.flashapp_background);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Reads the launch extras, loads the questions and responses for the chosen mode and wires the
	 * pager to them. It also sets questionCount, which the other builders read.
	 */
	private void createViewPager() {
		flipCardViewPager = new ViewPager(this);
		// Gives the pager a view id; fragment-backed pager adapters from the support library
		// attach their fragments to the container by id.
		flipCardViewPager.setId(1);
		flipCardViewPager.setBackgroundResource(R.drawable.que_main_bkg);
		Bundle bundle = getIntent().getExtras();
		// projectId arrives as a string; Integer.valueOf throws NumberFormatException unless it is
		// a decimal integer, with "-1" selecting the favourites paths.
		storeBookClicked = Integer.valueOf(bundle.getString("projectId"));
		FlashLibUtils.putLastReviewDate(this);
		name = bundle.getString("name");
		// A missing name is treated as the favourites deck for tracking and for the exit prompt.
		if (name==null) {
			name = "favourites";
		}
		LoginLibUtils.trackEvent(getApplicationContext(), "FlashCard",
				"Opened", name, 1);
		LoginLibUtils.publishMixPanel("Flash card opened", this);
		QuestionManager questionManager = new QuestionManager(this);

		// The question database stays open across all branches and is closed once after them.
		questionManager.openQuestionDB();
		tryCase = getIntent().getExtras().getString("try");

		// The try extra is required. all, unknown, unseen and favourites pick which questions load. In
		// favourites mode a missing tryFav loads every favourite, and unknown loads only the
		// unknown ones.
		if (tryCase.equalsIgnoreCase("all")) {
			questions = questionManager
					.getQuestionsByProject(storeBookClicked);
			setQuestionCount(questions.size());

			// responses holds every response for the project, not only those for the loaded
			// questions.
			ResponseManager responseManager = new ResponseManager(this);
			responseManager.openresponseDB();
			responses = responseManager.getAllResonseForProject(storeBookClicked);
			responseManager.closeresponseDB();
		} else if (tryCase.equalsIgnoreCase("unknown") || tryCase.equalsIgnoreCase("unseen")) {
			questions = tryCase.equalsIgnoreCase("unseen") ? questionManager.getUnseenQuestionsByProject(storeBookClicked)
					: questionManager.getUnknownQuestionsByProject(storeBookClicked);
			setQuestionCount(questions.size());
			ResponseManager responseManager = new ResponseManager(this);
			responseManager.openresponseDB();
			responses = responseManager.getAllResonseForProject(storeBookClicked);
			responseManager.closeresponseDB();
		} else if (tryCase.equalsIgnoreCase("favourites")) {
			String tryFav = getIntent().getExtras().getString("tryFav");
			if (tryFav == null) {
				questions = questionManager.getFavouriteQuestion();
				setQuestionCount(questions.size());

				ResponseManager responseManager = new ResponseManager(this);
				responseManager.openresponseDB();
				// responseMap is handed to the response manager here, the same map
				// getFavouriteScore later reads.
				responses = responseManager.getFavouriteResponses(responseMap);
				responseManager.closeresponseDB();

			} else if (tryFav.equalsIgnoreCase("unknown")) {
				questions = questionManager.getUnknownFavouriteQuestion();
				setQuestionCount(questions.size());

				ResponseManager responseManager = new ResponseManager(this);
				responseManager.openresponseDB();
				responses = responseManager
						.getUnknownFavouriteResponses(responseMap);
				responseManager.closeresponseDB();

			}
		}
		questionManager.closeQuestionDB();
		// The adapter gets the same list the buttons and scorer index, so pager positions line up
		// with indexes in questions.
		flipCardViewAdapter = new FlipCardViewAdapter(
				getSupportFragmentManager(), storeBookClicked, this, questions);
		flipCardViewPager.setAdapter(flipCardViewAdapter);
		// The pager takes the full 800 design width and 1020 of the 1280 height, with 45 by 47
		// pixel padding inside.
		LinearLayout.LayoutParams flipCardViewPagerParams = new LinearLayout.LayoutParams(
				(int) (800 * scaleX), (int) (1020 * scaleY));
		flipCardViewPagerParams.setMargins((int) (0 * scaleX),
				(int) (10 * scaleX), 0, 0);
		flipCardViewPager.setPadding((int) (45 * scaleX), (int) (47 * scaleY),
				(int) (45 * scaleX), (int) (47 * scaleY));
		flipCardViewPager.setLayoutParams(flipCardViewPagerParams);
		flipCardViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				getLeftArrow().setVisibility(View.GONE);
				getRightArrow().setVisibility(View.GONE);
				knowAnswerTxt.setVisibility(View.GONE);
				if (position < getQuestionCount()) {
					finishBtn.setVisibility(View.GONE);
					progressBarLayout.setVisibility(View.VISIBLE);
					buttonLayout.setVisibility(View.GONE);

					if (getQuestionCount() - 1 > 0) {
						// Inverse of the seek bar mapping: with 11 cards each card is 10 units, so
						// position 5 shows progress 50. The guard skips decks of 0 or 1 card,
						// where the divisor would be zero or negative.
						seekBar.setProgress((int) (((float) 100 / (getQuestionCount() - 1)) * position));
					}
					// Turn the previously shown card back to its front side
					FlipCardViewFragment flipCardViewFragment = (FlipCardViewFragment) flipCardViewAdapter
							.instantiateItem(flipCardViewPager, currentItem);
					// currentItem still holds the previous position here, which is why it is
					// updated only after that card is turned back; if no fragment comes back, the
					// label and tracking for this change are skipped.
					if (flipCardViewFragment == null) {
						currentItem = position;
						return;
					}
					ViewFlipper viewFlipper = flipCardViewFragment
							.getViewFlipper();
					if (viewFlipper != null
							&& viewFlipper.getDisplayedChild() != 0) {
						viewFlipper.setDisplayedChild(0);
					}

					currentItem = position;
					// The label is one-based: index 0 of 12 shows "1/12".
					status.setText((currentItem + 1) + "/" + getQuestionCount());
					LoginLibUtils.trackEvent(getApplicationContext(),
							"FlashCard", "Page change", "" + currentItem, 1);
					LoginLibUtils.getUserProperties(FlipCardActivity.this);
					LoginLibUtils.publishMixPanel("Flash card page changed",
							FlipCardActivity.this);
				} else {
					progressBarLayout.setVisibility(View.GONE);
					buttonLayout.setVisibility(View.GONE);
					finishBtn.setVisibility(View.VISIBLE);
				}
				// This analytics event is sent for every page change, including the finish page.
				Map<String, String> trackMap = new HashMap<String, String>();
				try {
					trackMap.put("Project_ID", projectId);
					trackMap.put("Action", "Changed");
					LoginLibUtils.trackFlurryEvent("FlashCard", trackMap);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mainLayout.addView(flipCardViewPager);
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public LinearLayout getButtonLayout() {
		return buttonLayout;
	}

	public void setButtonLayout(LinearLayout buttonLayout) {
		this.buttonLayout = buttonLayout;
	}

	public LinearLayout getProgressBarLayout() {
		return progressBarLayout;
	}

	public void setProgressBarLayout(LinearLayout progressBarLayout) {
		this.progressBarLayout = progressBarLayout;
	}

	/**
	 * Highlights the button matching the current card's status: KNOWN presses the known button and
	 * colours its icon, UNKNOWN does the same for the other button, and NONE greys both. Any other
	 * value leaves the buttons unchanged.
	 */
	public void setButtonBackGround() {
		Question.Background background = questions.get(currentItem).getStatus();
		if (background == Question.Background.NONE) {
			knownButton.setBackgroundResource(R.drawable.grey_button);
			notKnownButton.setBackgroundResource(R.drawable.grey_button);
			knownButton.getImageView().setImageResource(
					R.drawable.known_icon_grey);
			notKnownButton.getImageView().setImageResource(
					R.drawable.not_known_icon_grey);
		} else if (background == Question.Background.KNOWN) {
			knownButton.setBackgroundResource(R.drawable.grey_button_pressed);
			notKnownButton.setBackgroundResource(R.drawable.grey_button);
			knownButton.getImageView().setImageResource(R.drawable.known_icon);
			notKnownButton.getImageView().setImageResource(
					R.drawable.not_known_icon_grey);
		} else if (background == Question.Background.UNKNOWN) {
			knownButton.setBackgroundResource(R.drawable.grey_button);
			notKnownButton.setBackgroundResource(R.drawable.grey_button_pressed);
			knownButton.getImageView().setImageResource(
					R.drawable.known_icon_grey);
			notKnownButton.getImageView().setImageResource(
					R.drawable.not_known_icon);
		}
	}

	/**
	 * Writes currentItem to this activity's private preferences under the key onCreate reads;
	 * commit writes synchronously, so the value is stored before this returns.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("flashCard" + code + projectId, currentItem);
		edit.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		unbindDrawables(mainLayout);
		// Called directly so the position is saved on every destroy, not only when the system asks
		// for saved state.
		onSaveInstanceState(new Bundle());
	}

	/**
	 * Walks the view tree depth-first, clearing each background drawable's callback so it no
	 * longer refers to its view, then removes the children. AdapterView is skipped because its
	 * removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));

			}
			((ViewGroup) view).removeAllViews();
		}
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	/**
	 * Back-key confirmation. The positive slot is labelled Cancel and only dismisses; the negative
	 * slot, labelled Ok, does what the finish button does, but passes clickedName and projectId
	 * even when the name extra is absent.
	 */
	private void showPrompt() {
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Close Flash Cards");
		// name is re-read from the extras, so the favourites fallback is applied again.
		name = getIntent().getExtras().getString("name");
		if (name == null) {
			name = "favourites";
		}
		if (!name.equalsIgnoreCase("favourites"))
			alertDialog.setMessage("Do you want to exit the topic '" + name
					+ "'?");

		else
			alertDialog.setMessage("Do you want to exit '" + name + "'?");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						Intent intent = new Intent(FlipCardActivity.this,
								ReviewActivity.class);
						String name = getIntent().getExtras().getString("name");
						intent.putExtra("clickedName", name);
						intent.putExtra("projectId", storeBookClicked);
						int score;
						if (storeBookClicked == -1) {
							score = getFavouriteScore();
							intent.putExtra("score", score);
						} else {
							score = getScore();
							intent.putExtra("score", score);
						}
						intent.putExtra("knownCount", knownCount);
						intent.putExtra("unKnownCount", unknownCount);
						intent.putExtra("questionCount", questionCount);
						if (storeBookClicked != -1) {
							FlashLibUtils.putLastReviewDate(
									FlipCardActivity.this, storeBookClicked);
							FlashLibUtils.putReviewCount(FlipCardActivity.this,
									storeBookClicked);
						}
						startActivity(intent);
						finish();

					}
				});
		alertDialog.show();
	}

	/**
	 * Consumes the back key to show the prompt instead of closing; every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showPrompt();
			flag = true;
		}
		return flag;

	}

	public TextView getAddFlipTxt() {
		return addFlipTxt;
	}

	public void setAddFlipTxt(TextView addFlipTxt) {
		this.addFlipTxt = addFlipTxt;
	}

	public ImageView getLeftArrow() {
		return leftArrow;
	}

	public void setLeftArrow(ImageView leftArrow) {
		this.leftArrow = leftArrow;
	}

	public ImageView getRightArrow() {
		return rightArrow;
	}

	public void setRightArrow(ImageView rightArrow) {
		this.rightArrow = rightArrow;
	}

	public TextView getKnowAnswerTxt() {
		return knowAnswerTxt;
	}

	public void setKnowAnswerTxt(TextView knowAnswerTxt) {
		this.knowAnswerTxt = knowAnswerTxt;
	}

	/**
	 * Percentage of the loaded questions whose stored response is KNEW, truncated: 3 known with 4
	 * questions gives 75. Responses are reloaded from the database so answers given in this
	 * session count; those to the project's other cards (left out of a retry) do not.
	 */
	int getScore() {
		int score = 0;
		// Returns 0 without touching the counts only when no responses and no questions were
		// loaded; otherwise both counts are reset before recounting.
		if (responses == null && questionCount == 0) {
			return score;
		}
		knownCount = 0;
		unknownCount = 0;
		ResponseManager responseManager = new ResponseManager(this);
		responseManager.openresponseDB();
		responses = responseManager.getAllResonseForProject(storeBookClicked);
		if (responses != null) {
			// A HashSet makes each membership check constant time instead of scanning the question
			// list for every response.
			Set<String> questionIds = new HashSet<String>();
			for (Question question : questions) {
				questionIds.add(question.getqId());
			}
			for (Response response : responses) {
				if (!questionIds.contains(response.getQuestionId())) {
					continue;
				}
				if (response.getResponseType() == Response.RESPONSE_TYPE.KNEW) {
					score++;
					knownCount++;
				} else if (response.getResponseType() == Response.RESPONSE_TYPE.DID_NOT_KNEW) {
					unknownCount++;
				}
			}

		}
		responseManager.closeresponseDB();
		// Guards the division for an empty deck, leaving the score at 0.
		if (questionCount > 0) {
			score = (score * 100) / questionCount;
		}
		return score;
	}

	/**
	 * Tracker start and stop are paired with the screen's visible lifetime in onStart and onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}
}

/*
 * Shows the outcome of a finished test that is passed in as a serialized Test argument: the grade,
 * the counts of correct, wrong and blank answers, the minutes used, the points won or lost, and a
 * banner image. newInstance stores the Test in the arguments, onCreate reads it back, and
 * onCreateView fills the views from it and posts one EventBus message chosen by the grade's band.
 * onViewCreated reveals and animates the banner and card after a short delay. The repeat button
 * opens a dialog hosted by this fragment, and the dialog callbacks answer by posting events; a
 * positive answer also asks for the same test to be repeated.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.activities.PreviewFloatingActivity;
import com.lorrolio.apps.igub2.objects.Course;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.rvas.RVA_Menu_Vertical;
import com.lorrolio.apps.igub2.ui.MarginDecorationCourses;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class FRAG_C_RESULT extends Fragment
		implements RVA_Menu_Vertical.OnListFragmentInteractionListener, FRAG_DIALOG.OnFragmentDialogInteractionListener {

	private static final String TAG = "FRAG_C_RESULT";
	/**
	 * Null when no arguments were set; onCreateView then only inflates the layout and fills
	 * nothing.
	 */
	private Test test;
	private RecyclerView recyclerView;
	private TextView topic_grade, module_title, topic_title, mode, points_text;
	private TextView questions_number, questions_correct, questions_incorrect, questions_blank, minutes_text;
	private MaterialCardView card_content_3;
	private MaterialButton button_1, button_2;
	private ImageView banner;
	private View alpha;
	private RelativeLayout title_recom;

	/**
	 * Putting the test in the arguments lets it survive fragment recreation, because the framework
	 * restores arguments; the Test must be Serializable.
	 */
	public static FRAG_C_RESULT newInstance(Test test) {
		FRAG_C_RESULT fragment = new FRAG_C_RESULT();
		Bundle args = new Bundle();
		args.putSerializable("test", test);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			test = (Test) getArguments().getSerializable("test");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_correction_results, container, false);
		recyclerView = view.findViewById(R.id.list);
		card_content_3 = view.findViewById(R.id.card_content_3);
		topic_grade = view.findViewById(R.id.topic_grade);
		button_1 = view.findViewById(R.id.button_1);
		module_title = view.findViewById(R.id.module_title);
		topic_title = view.findViewById(R.id.topic_title);
		questions_number = view.findViewById(R.id.questions_number);
		questions_correct = view.findViewById(R.id.questions_correct);
		questions_incorrect = view.findViewById(R.id.questions_incorrect);
		questions_blank = view.findViewById(R.id.questions_blank);
		minutes_text = view.findViewById(R.id.minutes_text);
		points_text = view.findViewById(R.id.points_text);
		mode = view.findViewById(R.id.mode);
		banner = view.findViewById(R.id.banner);
		alpha = view.findViewById(R.id.alpha);
		title_recom = view.findViewById(R.id.title_recom);

		if (test != null) {
			// The grade is stored as a string, and a non-numeric value throws
			// NumberFormatException here. Whole values print without decimals, so 7.0 shows as 7,
			// while fractional values go through Utils.RoundDecimal with 1. A negative grade
			// always displays as 0.
			float grade = Float.parseFloat(test.grade);
			if (grade == Math.round(grade)) {
				topic_grade.setText(grade < 0 ? "0" : String.valueOf((int) grade));
			} else {
				topic_grade.setText(grade < 0 ? "0" : String.valueOf(Utils.RoundDecimal(grade, 1)));
			}

			String resultPlayComment;

			// Bands are tested from the lowest upward, so each grade takes the first bound it is
			// under. For example, 6.5 posts MessagePlayAprobado, 9.5 posts MessagePlayExcelente,
			// and 10 or more reaches the final branch. A negative grade displays 0 but still falls
			// in the first band.
			if (grade < 5) {
				resultPlayComment = getString(R.string.less_than_5);
				topic_grade.setTextColor(ContextCompat.getColor(App.getContext(), R.color.red));
				EventBus.getDefault().post(new Utils.MessagePlaySuspendido());
			} else if (grade < 7) {
				resultPlayComment = getString(R.string.less_than_8);
				topic_grade.setTextColor(ContextCompat.getColor(App.getContext(), R.color.orange));
				EventBus.getDefault().post(new Utils.MessagePlayAprobado());
			} else if (grade < 9) {
				resultPlayComment = getString(R.string.less_than_8);
				topic_grade.setTextColor(ContextCompat.getColor(App.getContext(), R.color.orange));
				EventBus.getDefault().post(new Utils.MessagePlayNotable());

			} else if (grade < 10) {
				resultPlayComment = getString(R.string.less_than_10);
				topic_grade.setTextColor(ContextCompat.getColor(App.getContext(), R.color.green_light));
				EventBus.getDefault().post(new Utils.MessagePlayExcelente());

			} else {
				EventBus.getDefault().post(new Utils.MessagePlayMaximo());
				resultPlayComment = getString(R.string.equals_10);
				topic_grade.setTextColor(ContextCompat.getColor(App.getContext(), R.color.green_light));

			}
			((TextView) view.findViewById(R.id.title)).setText(resultPlayComment);

			// Hides the repeat button when the test is purged or disabled. Both fields must be
			// non-null, or equals throws.
			if (test.purged.equals("1") || test.enabled.equals("0")) {
				button_1.setVisibility(View.GONE);
			}
			button_1.setOnClickListener(v -> {
				String title, text, yesString, noString;
				title = getText(R.string.repeat_test_title).toString();
				text = getText(R.string.repeat_test_text).toString();
				yesString = getText(R.string.repeat_test_ok).toString();
				noString = getText(R.string.repeat_test_ko).toString();

				// REPEAT_TEST serves as both the dialog mode and its tag; the user's choice comes
				// back through the onDialog callbacks below.
				showMyDialog(Utils.DIALOG.REPEAT_TEST, title, text, false, null, yesString, noString);
			});

			ArrayList<Course> courses = new ArrayList<>();
			boolean room = false;

			if (test.module_id.equals("96")) {
				room = true;
			}

			// Glide is tied to this fragment, so the load follows the fragment's lifecycle; the
			// image is center-cropped to fill the banner.
			Glide.with(this).load(test.module_image).transform(new CenterCrop()).into(banner);

			RVA_Menu_Vertical courseAdapter = new RVA_Menu_Vertical(courses, this);
			recyclerView.setAdapter(courseAdapter);
			// While the list can still scroll toward its end, each move event tells the parent not
			// to intercept, which keeps horizontal drags inside the list. At the first event where
			// it cannot scroll that way, the parent may intercept again and the listener removes
			// itself. Returning true claims that one event for the empty onTouchEvent.
			recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

				@Override
				public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {
					int action = e.getAction();
					if (recyclerView.canScrollHorizontally(2)) {
						if (action == MotionEvent.ACTION_MOVE) {
							rv.getParent().requestDisallowInterceptTouchEvent(true);
						}
					} else {
						if (action == MotionEvent.ACTION_MOVE) {
							rv.getParent().requestDisallowInterceptTouchEvent(false);
						}
						recyclerView.removeOnItemTouchListener(this);
						return true;
					}
					return false;
				}

				@Override
				public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
				}

				@Override
				public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
				}
			});

			Context context = recyclerView.getContext();
			int margin24;
			// getDimension already returns pixels, so applying COMPLEX_UNIT_PX keeps the value and
			// the int cast truncates it, for example 24.6 becomes 24.
			margin24 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fab_margin_24), context.getResources().getDisplayMetrics());
			int margin12;
			margin12 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fab_margin_12), context.getResources().getDisplayMetrics());
			recyclerView.addItemDecoration(new MarginDecorationCourses(margin24, margin12));

			module_title.setText(test.module_title);
			topic_title.setText(test.topic_title);
			mode.setText(test.playmode_text);
			questions_number.setText(test.number_of_questions);
			questions_correct.setText(test.corrects);
			questions_incorrect.setText(test.wrongs);
			questions_blank.setText(test.blanks);
			// The times are whole seconds held as strings, and integer division floors them to
			// minutes: a used time of 150 and a total of 600 give 2 and 10.
			minutes_text.setText(String.format(Locale.getDefault(), getString(R.string.test_minutes), String.valueOf(Integer.parseInt(test.used_time) / 60), String.valueOf(Integer.parseInt(test.total_time) / 60)));
			// Points are parsed to pick the sign and colour: 0 shows plain in the secondary
			// colour, 15 shows as +15 in green, and -5 shows as given in red. A non-integer string
			// throws NumberFormatException.
			if (Integer.parseInt(test.points) == 0) {
				points_text.setText(test.points);
				points_text.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary));
			} else if (Integer.parseInt(test.points) > 0) {
				points_text.setText("+" + test.points);
				points_text.setTextColor(ContextCompat.getColor(requireContext(), R.color.green_light));
			} else {
				points_text.setText(test.points);
				points_text.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
			}
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Animation animation1 = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_left_fade_with_rotation);
		Animation animation2 = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_bottom_fade);
		Animation animation3 = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_left_fade_with_scale);
		Animation animation4 = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_top_fade);

		// The views are made visible 350 ms later on the creating thread's looper, just before
		// their animations start, so they first appear with the entrance effect.
		new Handler().postDelayed(() -> {
			banner.setVisibility(View.VISIBLE);
			alpha.setVisibility(View.VISIBLE);
			card_content_3.setVisibility(View.VISIBLE);
			// test may be null here, in which case null is logged.
			Log.e(TAG, "-------------- " + (test != null ? test.id : null) + " --------------");
			animation1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			// The same Animation instance drives both banner and alpha, so the two enter in step.
			banner.startAnimation(animation4);
			alpha.startAnimation(animation4);
			card_content_3.startAnimation(animation2);
		}, 350);
	}

	@Override
	public void onListFragmentInteraction(Course item, int position) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("course", item);
		// Launches only while attached to an activity; the tapped course travels as a serialized
		// extra under the key course.
		if (getActivity() != null) {
			Intent i = new Intent(requireContext(), PreviewFloatingActivity.class);
			i.putExtras(bundle);
			startActivity(i);
		}
	}

	/**
	 * The dialog is non-cancelable, so the user must press a button. It reports back to this
	 * fragment and is shown in the child fragment manager, tagged with its mode.
	 */
	public void showMyDialog(int mode, String title, String text, boolean ok_only, ArrayList<String> options, String yes, String no) {
		FRAG_DIALOG dialog = FRAG_DIALOG.newInstance(mode, title, text, ok_only, options, yes, no);
		dialog.setCancelable(false);
		dialog.setListener(this);
		dialog.show(getChildFragmentManager(), String.valueOf(mode));
	}

	/**
	 * Every dialog callback posts MessageEventImmersive, and only this one also posts RepeatTest
	 * carrying the current test, leaving the restart to its subscribers. mode is not inspected
	 * here; REPEAT_TEST is the only mode this class opens.
	 */
	@Override
	public void onDialogPositiveClick(int mode) {
		EventBus.getDefault().post(new Utils.MessageEventImmersive());
		EventBus.getDefault().post(new Utils.RepeatTest(test));
	}

	@Override
	public void onDialogNegativeClick(int mode) {
		// Declining only posts the immersive event, so the result screen stays as it is.
		EventBus.getDefault().post(new Utils.MessageEventImmersive());
	}

	@Override
	public void onDialogNeutralClick(int mode) {
		EventBus.getDefault().post(new Utils.MessageEventImmersive());
	}

	@Override
	public void onDialogItemClick(int mode, int position) {
		// The selected position is ignored; like the other non-positive callbacks, this one only
		// posts the immersive event.
		EventBus.getDefault().post(new Utils.MessageEventImmersive());
	}

	@Override
	public void onDialogInputClick(int mode, String s1, String s2) {
		EventBus.getDefault().post(new Utils.MessageEventImmersive());
	}
}

/*
 * Lets the user pick a star rating from 0 to 5 for an app and reports it to the target fragment.
 * initViews inflates five star buttons tagged 1 to 5, and each click goes through onStarClicked,
 * which redraws the stars and stores the result in favorite. onCreate seeds the rating from the
 * AppInfo argument through updateStars. The OK button sends favorite with request and result code
 * 101, the neutral button sends 0 under the same codes, and cancel sends nothing.
 */
package com.zenvitia.quickly.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.zenvitia.quickly.R;
import com.zenvitia.quickly.app.AppInfo;

public class FavoriteDialog extends DialogFragment {

	private Activity activity;

	private View view;
	private String title;
	/**
	 * The selected rating, from 0 to 5; it starts at 0 and is read when OK is pressed.
	 */
	public int favorite;
	private Button star1, star2, star3, star4, star5;

	private void initViews() {
		// Inflated with no parent because the view becomes the dialog body through setView in
		// buildDialog.
		view = activity.getLayoutInflater().inflate(
				R.layout.alertdialog_favorite, null);

		star1 = (Button) view.findViewById(R.id.favoriteStar1);
		star2 = (Button) view.findViewById(R.id.favoriteStar2);
		star3 = (Button) view.findViewById(R.id.favoriteStar3);
		star4 = (Button) view.findViewById(R.id.favoriteStar4);
		star5 = (Button) view.findViewById(R.id.favoriteStar5);

		// The tags carry each star's rating, which onStarClicked parses back into an int.
		star1.setTag(1);
		star2.setTag(2);
		star3.setTag(3);
		star4.setTag(4);
		star5.setTag(5);

		star1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStarClicked(v);
			}
		});

		star2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStarClicked(v);
			}
		});

		star3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStarClicked(v);
			}
		});

		star4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStarClicked(v);
			}
		});

		star5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStarClicked(v);
			}
		});
	}

	/**
	 * Ratings outside 1 to 5, including 0, touch no star and leave favorite at its previous value.
	 */
	private void updateStars(int star) {
		if (star == 1) {
			onStarClicked(star1);
		} else if (star == 2) {
			onStarClicked(star2);
		} else if (star == 3) {
			onStarClicked(star3);
		} else if (star == 4) {
			onStarClicked(star4);
		} else if (star == 5) {
			onStarClicked(star5);
		}
	}

	private void onStarClicked(View v) {
		// Stars 2 to 5 are cleared on every click; star1 is left alone here so the first case can
		// toggle it.
		star2.setBackgroundResource(R.drawable.ic_action_not_important_black);
		star3.setBackgroundResource(R.drawable.ic_action_not_important_black);
		star4.setBackgroundResource(R.drawable.ic_action_not_important_black);
		star5.setBackgroundResource(R.drawable.ic_action_not_important_black);

		int rating = Integer.valueOf(v.getTag().toString());
		// Stars fall through so every star up to the clicked one is filled
		switch (v.getId()) {
		case R.id.favoriteStar1:
			// Clicking the first star while the rating is already 1 clears it to 0; from any other
			// rating it sets 1, and clicking star1 at rating 3 also empties stars 2 and 3.
			if (favorite == 1) {
				star1.setBackgroundResource(R.drawable.ic_action_not_important_black);
				rating = 0;
				break;
			} else {
				star1.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
				rating = 1;
			}

			break;
		// For example, clicking star3 when star3 is matched fills stars 3, 2 and 1, leaves 4 and 5
		// cleared, and keeps the tag value 3 as the rating.
		case R.id.favoriteStar5:
			star5.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
		case R.id.favoriteStar4:
			star4.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
		case R.id.favoriteStar3:
			star3.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
		case R.id.favoriteStar2:
			star2.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
			star1.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
			break;
		default:
			break;
		}
		favorite = rating;
	}

	/**
	 * Needs view from onCreate; the OK listener reads favorite when it is clicked, not when the
	 * dialog is built.
	 */
	public AlertDialog buildDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		builder.setView(view)
				.setTitle(title)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent();
								intent.putExtra("favorite", favorite);

								// A target fragment must be set, since the result is delivered
								// straight to it.
								getTargetFragment().onActivityResult(101, 101,
										intent);
								dialog.dismiss();

							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						})
				.setNeutralButton(getResources().getString(R.string.dismiss),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent();
								// Sends 0 whatever stars are shown, which clears the rating for
								// the target.
								intent.putExtra("favorite", 0);

								getTargetFragment().onActivityResult(101, 101,
										intent);
								dialog.dismiss();
							}
						});

		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before updateStars, because onStarClicked changes the star buttons.
		this.initViews();

		Bundle bundle = this.getArguments();

		// Without arguments, the title falls back to the favorite string and no star is set.
		if (bundle != null) {
			AppInfo appInfo = (AppInfo) bundle.getSerializable("app");
			title = appInfo.getLabel();
			// A stored rating of 3 calls onStarClicked with star3, filling stars 1 to 3 and
			// setting favorite to 3; a rating of 1 fills star1 since favorite is still 0.
			updateStars(appInfo.getRating());
		} else {
			title = getActivity().getResources()
					.getString(R.string.favorite);
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return buildDialog(savedInstanceState);
	}

}

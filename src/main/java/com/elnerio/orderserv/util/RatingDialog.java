/*
 * Builds a five-star rating dialog in code and routes each rating to listeners held by its
 * Builder. The Builder collects texts, colour resource ids and listeners, and build() hands it to
 * the private constructor, which lays out a title, the stars and two buttons in one vertical
 * layout. A change of rating runs onRating, which may swap that same layout's content for a
 * feedback form through showForm. The dialog keeps the Builder for its whole life, so listeners
 * and texts are read from it when each event happens.
 */
package com.elnerio.orderserv.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnerio.orderserv.R;

/**
 * Asks for a rating with a bar of stars. A rating at or above the threshold goes to onThresholdCleared, one
 * below to onThresholdFailed, or to the feedback form when nothing listens for it. "Never" stores show_never in
 * the "RatingDialog" preferences, which MainActivity reads before it shows the dialog again.
 */
public class RatingDialog extends Dialog {

    /**
     * Ratings are whole stars from 0 to 5 because the step size is 1, so 4 and 5 clear the
     * threshold and 0 to 3 fail it.
     */
    private static final float THRESHOLD = 4;

    /**
     * Held so onRating and showForm read listeners and texts from the Builder at the time of each
     * event, not only at build time.
     */
    private final Builder builder;
    /**
     * Kept as a field so showForm can empty it and fill it with the form while the dialog stays
     * open.
     */
    private final LinearLayout layout;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setText(builder.title);
        // The colour fields hold colour resource ids resolved through ContextCompat here, so each
        // one must be set on the Builder before build().
        title.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));
        title.setPadding(5, 5, 5, 0);
        layout.addView(title);

        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        // fromUser is ignored: a rating set from code goes through onRating just as a tap does.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> onRating(rating));
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button later = new Button(context);
        later.setText(R.string.rating_dialog_later);
        // The Later button takes the positive colour and the Never button the negative one.
        later.setTextColor(ContextCompat.getColor(context, builder.positiveButtonTextColor));
        later.setOnClickListener(v -> dismiss());
        layout.addView(later);

        Button never = new Button(context);
        never.setText(R.string.rating_dialog_never);
        never.setTextColor(ContextCompat.getColor(context, builder.negativeButtonTextColor));
        never.setOnClickListener(v -> {
            // apply() updates the in-memory preferences at once and writes to disk later, so a
            // read of show_never right after this already sees true.
            context.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putBoolean("show_never", true).apply();
            dismiss();
        });
        layout.addView(never);

        setContentView(layout);
    }

    /**
     * Tells the rating-changed listener first on every change, then takes at most one threshold
     * path. Example: 5 clears and reaches onThresholdCleared; 2 fails and reaches
     * onThresholdFailed, or replaces the stars with the form when no failed listener is set. A
     * clear with no cleared listener does nothing more and leaves the dialog open.
     */
    private void onRating(float rating) {
        boolean thresholdCleared = rating >= THRESHOLD;
        if (builder.ratingChangedListener != null) {
            builder.ratingChangedListener.onRatingSelected(rating, thresholdCleared);
        }
        if (thresholdCleared) {
            if (builder.thresholdClearedListener != null) {
                builder.thresholdClearedListener.onThresholdReached(this, rating, true);
            }
        } else if (builder.thresholdFailedListener != null) {
            builder.thresholdFailedListener.onThresholdReached(this, rating, false);
        } else {
            showForm();
        }
    }

    /**
     * Removes the title, stars and both buttons from the shared layout and puts the form in their
     * place, so Later and Never are gone from here on.
     */
    private void showForm() {
        Context context = builder.context;
        layout.removeAllViews();

        TextView formTitle = new TextView(context);
        formTitle.setText(builder.formTitle);
        layout.addView(formTitle);

        EditText feedback = new EditText(context);
        feedback.setHint(builder.formHint);
        layout.addView(feedback);

        Button submit = new Button(context);
        submit.setText(R.string.rating_dialog_submit);
        // Submit hands over the typed text, which may be empty, and closes the dialog even when no
        // form listener is set.
        submit.setOnClickListener(v -> {
            if (builder.formListener != null) {
                builder.formListener.onFormSubmitted(feedback.getText().toString());
            }
            dismiss();
        });
        layout.addView(submit);
    }

    /**
     * Opens playstoreUrl with a VIEW intent through the given context; it does not dismiss the
     * dialog, which is left to the caller.
     */
    public void openPlaystore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
    }

    /**
     * Serves both threshold paths; thresholdCleared tells the callee which of the two it is on.
     */
    public interface RatingThresholdListener {
        void onThresholdReached(RatingDialog dialog, float rating, boolean thresholdCleared);
    }

    public interface RatingChangedListener {
        void onRatingSelected(float rating, boolean thresholdCleared);
    }

    public interface FormListener {
        void onFormSubmitted(String feedback);
    }

    /**
     * Each setter stores one value and returns the same Builder for chaining, and setting a value
     * twice keeps the last. Listeners left unset stay null and their paths are skipped, except a
     * missing failed listener, which brings up the form.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String formTitle;
        private String formHint;
        private String playstoreUrl;
        private int titleTextColor;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private int ratingBarColor;
        private RatingThresholdListener thresholdClearedListener;
        private RatingThresholdListener thresholdFailedListener;
        private RatingChangedListener ratingChangedListener;
        private FormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder positiveButtonTextColor(int color) {
            this.positiveButtonTextColor = color;
            return this;
        }

        public Builder negativeButtonTextColor(int color) {
            this.negativeButtonTextColor = color;
            return this;
        }

        public Builder ratingBarColor(int color) {
            this.ratingBarColor = color;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder playstoreUrl(String playstoreUrl) {
            this.playstoreUrl = playstoreUrl;
            return this;
        }

        public Builder onThresholdCleared(RatingThresholdListener listener) {
            this.thresholdClearedListener = listener;
            return this;
        }

        public Builder onThresholdFailed(RatingThresholdListener listener) {
            this.thresholdFailedListener = listener;
            return this;
        }

        public Builder onRatingChanged(RatingChangedListener listener) {
            this.ratingChangedListener = listener;
            return this;
        }

        /**
         * The listener receives the text typed into the form when its Submit button is pressed.
         */
        public Builder onRatingBarFormSumbit(FormListener listener) {
            this.formListener = listener;
            return this;
        }

        /**
         * Every call makes a new dialog with its own views, all of them reading this same Builder.
         */
        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}

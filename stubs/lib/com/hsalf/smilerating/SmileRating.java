// Stand-in for the smile rating view library, which no registry serves here: five faces, levels 1
// to 5. Tapping one marks it and tells the listener its level, and whether it was already chosen.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {

    private static final String[] FACES = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private OnRatingSelectedListener listener;
    private int selectedLevel;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < FACES.length; i++) {
            // Plain text labels stand in for the library's drawn, animated faces.
            TextView face = new TextView(context);
            face.setText(FACES[i]);
            face.setPadding(8, 24, 8, 24);
            final int level = i + 1;
            face.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(level);
                }
            });
            addView(face);
        }
    }

    private void select(int level) {
        boolean reselected = level == selectedLevel;
        selectedLevel = level;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i + 1 == level ? Color.rgb(0xF9, 0xA8, 0x25) : Color.TRANSPARENT);
        }
        if (listener != null) {
            listener.onRatingSelected(level, reselected);
        }
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }
}

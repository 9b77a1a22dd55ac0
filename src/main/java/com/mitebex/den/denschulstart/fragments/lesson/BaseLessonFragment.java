/*
 * Base for lesson screens; it reads the lesson_id argument once the activity exists, and lesson_id
 * stays null when no arguments were set.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import android.os.Bundle;

import com.mitebex.den.denschulstart.fragments.BaseFragment;

public abstract class BaseLessonFragment extends BaseFragment {

    public String lesson_id;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null)
            lesson_id = getArguments().getString("lesson_id");
    }
}
